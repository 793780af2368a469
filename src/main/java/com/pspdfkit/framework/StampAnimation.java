package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.view.View;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

/**
 * Shows or hides a view (a floating button) with an animation; the completable completes when the
 * animation ends.
 */
public final class StampAnimation implements CompletableOnSubscribe {

    public enum AnimationType {
        /** Grows from nothing. */
        SHOW,
        /** Shrinks to nothing, then is gone. */
        HIDE,
        /** Fades in at its full size. */
        FADE_IN,
        /** Fades and shrinks out, then is gone. */
        FADE_OUT
    }

    @NonNull private final View view;
    @NonNull private final AnimationType type;
    private final long duration;

    public StampAnimation(@NonNull View view, @NonNull AnimationType type, long duration) {
        this.view = view;
        this.type = type;
        this.duration = duration;
    }

    @Override
    public void subscribe(@NonNull final CompletableEmitter emitter) {
        final boolean in = type == AnimationType.SHOW || type == AnimationType.FADE_IN;
        // Stops a running animation first. A cancelled animation does not run its end action, so
        // an earlier hide cannot make the view GONE after this one starts.
        view.animate().cancel();
        if (in) {
            // A view that is already visible grows from its current scale instead of jumping back
            // to nothing.
            if (view.getVisibility() != View.VISIBLE) {
                view.setScaleX(0f);
                view.setScaleY(0f);
            }
            view.setVisibility(View.VISIBLE);
            if (type == AnimationType.FADE_IN) {
                view.setAlpha(0f);
                view.setScaleX(1f);
                view.setScaleY(1f);
            } else {
                view.setAlpha(1f);
            }
        }
        float scale = in ? 1f : 0f;
        // HIDE keeps full alpha and only shrinks. The other types move alpha along with the scale,
        // to 1 when coming in and to 0 when going out.
        view.animate().scaleX(scale).scaleY(scale).alpha(type == AnimationType.HIDE ? 1f : scale).setDuration(duration)
            .withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (!in) {
                        view.setVisibility(View.GONE);
                    }
                    emitter.onComplete();
                }
            }).start();
    }
}
