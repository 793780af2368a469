/*
 * Manages one StateRetainingFragment under a fixed tag in a FragmentManager. attach finds or
 * creates the fragment, hands it the listener and adds it; updateListener re-applies the listener
 * to an existing one; detach removes it by tag.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

public final class RetainedFragmentController {

    @NonNull public final FragmentManager fragmentManager;
    @NonNull public final String fragmentTag;
    @Nullable private final StateListener stateListener;

    public RetainedFragmentController(@NonNull FragmentManager fragmentManager, @NonNull String fragmentTag) {
        this.fragmentManager = fragmentManager;
        this.fragmentTag = fragmentTag;
        // Without a listener, attach and updateListener set a null listener, so any saved state
        // stays pending in the fragment.
        stateListener = null;
    }

    public RetainedFragmentController(@NonNull FragmentManager fragmentManager, @NonNull String fragmentTag, @NonNull StateListener stateListener) {
        this.fragmentManager = fragmentManager;
        this.fragmentTag = fragmentTag;
        this.stateListener = stateListener;
    }

    public final void attach() {
        // Reusing the fragment found by tag keeps its retained object and pending state across
        // recreation.
        StateRetainingFragment fragment = (StateRetainingFragment) fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment == null) {
            fragment = new StateRetainingFragment();
        }

        // Setting the listener may at once offer pending state to it.
        fragment.setStateListener(stateListener);

        FragmentUtils.addFragment(fragmentManager, fragment, fragmentTag, true);
    }

    public final void updateListener() {
        // Does nothing if no fragment is registered under the tag yet.
        StateRetainingFragment fragment = (StateRetainingFragment) fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment != null) {
            fragment.setStateListener(stateListener);
        }
    }

    public final void detach() {
        FragmentUtils.removeFragmentByTag(fragmentManager, fragmentTag);
    }
}
