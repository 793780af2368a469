/*
 * Draws a bitmap that can fade in over 100 ms, counted from construction, with an optional overlay
 * drawn beneath it during the fade. Once the fade ends, it draws as a plain BitmapDrawable. While
 * the overlay exists, alpha, color filter and bounds changes are passed on to it.
 */
package com.pspdfkit.framework;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A simple fade-in drawable.
 */
public final class FadeInBitmapDrawable extends BitmapDrawable {

    /**
     * Uptime when the drawable was built; the fade ratio is measured from it.
     */
    private final long startTime;

    /**
     * The alpha the caller last set, restored after each faded frame.
     */
    private int alpha = 255;

    private boolean fading;

    @Nullable
    private Drawable overlay;

    public FadeInBitmapDrawable(@NonNull Resources res, Bitmap bitmap, @Nullable Drawable overlay,
                         boolean fading) {
        super(res, bitmap);
        // Without fading the overlay stays null, so forwarding to it never happens.
        if (fading) {
            this.overlay = overlay;
        }
        this.fading = fading;
        startTime = SystemClock.uptimeMillis();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!fading) {
            super.draw(canvas);
            return;
        }

        final long currentTime = SystemClock.uptimeMillis();
        // After 40 ms the ratio is 0.4, so with alpha 255 that frame draws at 102.
        final float renderRatio =
                (currentTime - startTime) / 100.0f;

        // Once finished, fading is turned off for good and the overlay is dropped. While fading,
        // each change of the alpha invalidates the drawable, which asks for the next frame.
        if (renderRatio >= 1) {
            fading = false;
            overlay = null;
            super.draw(canvas);
        } else {
            if (overlay != null) {
                overlay.draw(canvas);
            }
            super.setAlpha((int) (alpha * renderRatio));
            super.draw(canvas);
            // Restores the caller's alpha so the lowered value only affects this one frame.
            super.setAlpha(alpha);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        if (overlay != null) {
            overlay.setAlpha(alpha);
        }
        super.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        super.setColorFilter(cf);
        if (overlay != null) {
            overlay.setColorFilter(cf);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (overlay != null) {
            overlay.setBounds(bounds);
        }
        super.onBoundsChange(bounds);
    }
}
