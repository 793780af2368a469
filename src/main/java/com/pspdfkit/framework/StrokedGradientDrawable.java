/*
 * A GradientDrawable filled with one color and sized through its bounds, stroked with the width
 * and color taken from a paint.
 */
package com.pspdfkit.framework;

import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

/**
 * Gradient drawable with colored stroke as provided by a paint object.
 */
public final class StrokedGradientDrawable extends GradientDrawable {

    public StrokedGradientDrawable(
            @ColorInt int fillColor,
            @IntRange(from = 0) int width,
            @IntRange(from = 0) int height,
            @NonNull Paint strokePaint) {
        setColor(fillColor);
        setBounds(0, 0, width, height);
        // Only the paint's width and color are used, and the width is truncated, so 1.5 becomes 1.
        setStroke((int) strokePaint.getStrokeWidth(), strokePaint.getColor());
    }
}
