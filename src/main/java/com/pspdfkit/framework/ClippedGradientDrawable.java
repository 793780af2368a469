/*
 * A GradientDrawable filled with one color and stroked at half the stroke paint's width, whose
 * draw either clips the canvas to a rectangle inset by the inset paint's stroke width or, when
 * clipping to bounds, keeps its rounded shape and only shifts the canvas sideways by that inset.
 * The two offset flags pick the shift direction, and setting both cancels them out.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

public final class ClippedGradientDrawable extends GradientDrawable {

    private final boolean offsetLeft;
    private final boolean offsetRight;
    private final int strokeInset;
    private final boolean clipToBounds;

    public ClippedGradientDrawable(
            @ColorInt int fillColor,
            @IntRange(from = 0) int width,
            @IntRange(from = 0) int height,
            @NonNull Paint strokePaint,
            @NonNull Paint insetPaint,
            boolean clipToBounds, boolean offsetLeft, boolean offsetRight) {

        // The cast truncates, so a stroke width of 2.7 gives an inset of 2.
        strokeInset = (int) insetPaint.getStrokeWidth();
        this.clipToBounds = clipToBounds;
        this.offsetLeft = offsetLeft;
        this.offsetRight = offsetRight;

        setColor(fillColor);
        setBounds(0, 0, width, height);
        if (clipToBounds) {
            setCornerRadius(15);
        }

        // The cast binds before the division, so a 3.0 stroke width becomes 3 / 2 = 1.
        setStroke((int) strokePaint.getStrokeWidth() / 2, strokePaint.getColor());
    }

    @Override
    public void draw(Canvas canvas) {
        // For clip bounds 0,0,100,50 and an inset of 2, the clip becomes 2,2,98,48, and offsetLeft
        // moves it to 0,2,96,48; REPLACE drops any earlier clip, and the bounds are reset to match
        // on every draw.
        if (!clipToBounds) {
            Rect clipRect = new Rect(canvas.getClipBounds());
            clipRect.inset(strokeInset, strokeInset);
            if (offsetLeft) {
                clipRect.offset(-strokeInset, 0);
            }
            if (offsetRight) {
                clipRect.offset(strokeInset, 0);
            }
            canvas.clipRect(clipRect, Region.Op.REPLACE);
            setBounds(clipRect);
        } else {
            if (offsetLeft) {
                canvas.translate(-strokeInset, 0);
            }
            if (offsetRight) {
                canvas.translate(strokeInset, 0);
            }
        }

        super.draw(canvas);
    }
}
