/*
 * Headless fragment that keeps a retained object and passes a saved Bundle between the fragment
 * lifecycle and a StateListener. State that no listener has accepted stays in pendingState. It is
 * offered again whenever a listener is set and is merged into the next save.
 */
package com.pspdfkit.framework;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

public final class StateRetainingFragment extends Fragment {
    /**
     * Becomes true at the end of onCreate.
     */
    public boolean created;
    @Nullable public Object retainedObject;

    @Nullable private StateListener stateListener;
    /**
     * Holds state not yet accepted by a listener; after a save it also holds the bundle just
     * saved.
     */
    @Nullable private Bundle pendingState;

    @Override
    public final void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If we do not have a parent fragment, we are the root fragment and should keep ourselves
        // and retained object around (which is handed in once the fragment is added).
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }

        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        created = true;
    }

    public final void setStateListener(@Nullable final StateListener stateListener) {
        this.stateListener = stateListener;
        // A first listener that returned false leaves the bundle here; the next listener set
        // receives it, and if that one returns true the bundle is cleared.
        if (pendingState != null) {
            restoreState(pendingState);
        }
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingState != null) {
            // Pending state is copied in first, so the listener's own keys overwrite any equal
            // keys taken from it.
            outState.putAll(pendingState);
        }

        if (stateListener != null) {
            stateListener.onSaveState(outState);
        }

        // Keeping the saved bundle as pending lets it be offered to whichever listener is set
        // next, even without recreation.
        pendingState = outState;
    }

    private void restoreState(@NonNull final Bundle state) {
        pendingState = state;
        // Only a successful restore clears pendingState; a null listener or a false result keeps
        // it.
        if (stateListener != null && stateListener.onRestoreState(state)) {
            pendingState = null;
        }
    }
}
