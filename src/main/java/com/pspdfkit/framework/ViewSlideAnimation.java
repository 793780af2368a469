package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.view.View;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

/**
 * Slides a view in or out sideways while fading it; the completable completes when the slide ends.
 */
public final class ViewSlideAnimation implements CompletableOnSubscribe {

    public enum SlideType {
        SLIDE_OUT_RIGHT,
        SLIDE_IN_LEFT,
        SLIDE_OUT_LEFT,
        SLIDE_IN_RIGHT
    }

    private static final long DURATION_MS = 250;

    @NonNull private final View view;
    @NonNull private final SlideType type;
    private final int distance;

    /** @param distance how far the view slides, in pixels. */
    public ViewSlideAnimation(@NonNull View view, @NonNull SlideType type, int distance) {
        this.view = view;
        this.type = type;
        this.distance = distance;
    }

    @Override
    public void subscribe(@NonNull final CompletableEmitter emitter) {
        final boolean in = type == SlideType.SLIDE_IN_LEFT || type == SlideType.SLIDE_IN_RIGHT;
        // Cancelling keeps the end action of an earlier slide out from hiding the view or
        // resetting it mid-slide.
        view.animate().cancel();
        if (in) {
            // Slides in from the side it is named for.
            view.setTranslationX(type == SlideType.SLIDE_IN_LEFT ? -distance : distance);
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        // A slide out moves away toward the side it is named for. Every slide in ends at offset 0.
        float target = in ? 0 : type == SlideType.SLIDE_OUT_RIGHT ? distance : -distance;
        view.animate().translationX(target).alpha(in ? 1f : 0f).setDuration(DURATION_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!in) {
                    // After sliding out, the view is put back at its resting offset and alpha. A
                    // later plain setVisibility(VISIBLE) then shows it in place.
                    view.setVisibility(View.GONE);
                    view.setTranslationX(0);
                    view.setAlpha(1f);
                }
                emitter.onComplete();
            }
        }).start();
    }
}
