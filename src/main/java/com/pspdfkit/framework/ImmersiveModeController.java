package com.pspdfkit.framework;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.pspdfkit.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Manages immersive settings on a per activity basis.
 */
public class ImmersiveModeController implements View.OnSystemUiVisibilityChangeListener {

    /**
     * Listener that can be registered to disable automatic hiding of the bars
     */
    public final static class ImmersiveListener {
    }

    /**
     * Callback interface to abstract away logic of when nav bars are allowed to be hidden
     */
    public interface ImmersiveCallback {

        /**
         * If this method returns true, immersive mode hiding is disabled
         */
        boolean isHidingDisabled();

        /**
         * Whether the bars are shown now.
         */
        boolean isShowingBars();

        /**
         * Called when the decor view reports the navigation bar hidden flag set.
         */
        void onBarsHidden();

        /**
         * Called when the navigation bar hidden flag is clear.
         */
        void onBarsShown();
    }

    /**
     * While any listener is registered, hideBars does nothing.
     */
    public Set<ImmersiveListener> listeners = new HashSet<>();

    @NonNull
    Activity activity;

    @NonNull
    public final ImmersiveCallback callback;

    @Nullable
    private View statusBarBackground;

    /**
     * Can be false even after setImmersive(true), when the activity is in multi-window mode.
     */
    boolean immersiveEnabled;


    public ImmersiveModeController(@NonNull Activity activity, @NonNull ImmersiveCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Changes the immersive mode and returns whether immersive mode is now enabled.
     *
     * @param immersive
     */
    public final boolean setImmersive(boolean immersive) {
        // Immersive mode is never enabled while in multi-window mode.
        if (android.os.Build.VERSION.SDK_INT >= 24 && activity.isInMultiWindowMode()) {
            this.immersiveEnabled = false;
        } else {
            this.immersiveEnabled = immersive;
        }

        if (immersiveEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Determine flags.
                int immersiveModeFlags = 0;
                // Narrow screens under 540dp in landscape keep an opaque navigation bar.
                if (!DeviceUtils.isSmallestWidthAtLeast(activity, 540) && DeviceUtils.isLandscape(activity)) {
                    // No translucent navigation bar in this case.
                } else {
                    immersiveModeFlags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
                }

                // Before Lollipop, a colored view is drawn behind the translucent status bar.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    immersiveModeFlags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                    // Created once and reused; removed again only when immersive mode is turned
                    // off.
                    if (statusBarBackground == null) {
                        final Activity currentActivity = this.activity;
                        final TypedArray array = currentActivity.obtainStyledAttributes(new int[]{R.attr.colorPrimary});
                        // Falls back to the library color when the theme has no colorPrimary.
                        int color = array.getColor(0, ActivityCompat.getColor(currentActivity, R.color.pspdf__color));
                        array.recycle();
                        statusBarBackground = new View(currentActivity);
                        statusBarBackground.setBackgroundColor(color);
                        ((ViewGroup) currentActivity.getWindow().getDecorView()).addView(statusBarBackground, ViewGroup.LayoutParams.MATCH_PARENT, WindowUtils.getStatusBarHeight(currentActivity));
                    }
                }

                activity.getWindow().addFlags(immersiveModeFlags);
            } else {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            // Shows the bars, with the stable full-screen layout flags, as immersive mode starts.
            setSystemUiFlags(0);
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
        } else {
            // Turning off clears every flag the enabling branch may have added, whichever were
            // actually set.
            int immersiveModeFlags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                immersiveModeFlags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_FULLSCREEN;
                // Remove the status bar background view that was added before Lollipop.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    immersiveModeFlags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                    if (statusBarBackground != null) {
                        ((ViewGroup) activity.getWindow().getDecorView()).removeView(statusBarBackground);
                        statusBarBackground = null;
                    }
                }
            }

            activity.getWindow().clearFlags(immersiveModeFlags);
            // Stops bar visibility callbacks while immersive mode is off.
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        }

        return immersiveEnabled;
    }

    /**
     * Tries to hide the system UI. No-op if immersive mode is disabled or if any
     * listeners for this manager are active.
     */
    public final void hideBars() {
        // If there are any listeners left, don't hide the bars.
        if (!listeners.isEmpty()) { return; }
        // Only reached when the set is already empty.
        listeners.clear();

        if (!immersiveEnabled) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 19) {
            // SYSTEM_UI_FLAG_IMMERSIVE keeps the bars hidden through user interaction until they
            // are shown again.
            setSystemUiFlags(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }

        if (statusBarBackground != null) {
            // Slides the status bar backing view up by its own height over 250 ms, matching the
            // bars going away.
            ObjectAnimator animator = ObjectAnimator.ofFloat(statusBarBackground, "translationY", 0.0f, -statusBarBackground.getHeight());
            animator.setDuration(250);
            animator.setInterpolator(new AccelerateInterpolator(1.5f));
            animator.start();
        }
    }

    /**
     * Shows the system UI, no-op if immersive mode is disabled.
     */
    public final void showBars() {
        if (!immersiveEnabled) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            setSystemUiFlags(0);
        }

        if (statusBarBackground != null) {
            // Reverse of the hide animation: slides from minus its height back to 0.
            ObjectAnimator animator = ObjectAnimator.ofFloat(statusBarBackground, "translationY", -statusBarBackground.getHeight(), 0.0f);
            animator.setDuration(250);
            animator.setInterpolator(new DecelerateInterpolator(1.5f));
            animator.start();
        }
    }

    /**
     * Removing the last listener may hide the bars at once through refreshBars.
     */
    public final void removeListener(@NonNull ImmersiveListener listener) {
        listeners.remove(listener);
        refreshBars();
    }

    /**
     * Hides the bars unless the callback reports hiding as disabled.
     */
    public final void refreshBars() {
        boolean isHideDisabled = callback.isHidingDisabled();
        if (isHideDisabled) {
            return;
        }
        hideBars();
    }

    /**
     * The layout flags are always added, so the content never jumps as the bars appear or
     * disappear.
     */
    private void setSystemUiFlags(int flags) {
        int finalFlags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Always lay out the app behind the system bars.
            finalFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        } else {
            finalFlags = 0;
        }

        finalFlags |= flags;
        activity.getWindow().getDecorView().setSystemUiVisibility(finalFlags);
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) {
            callback.onBarsHidden();
        } else {
            callback.onBarsShown();
        }
    }
}
