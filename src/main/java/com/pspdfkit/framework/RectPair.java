package com.pspdfkit.framework;

import android.graphics.RectF;
import android.support.annotation.NonNull;

/**
 * The effective rectangle is the component-wise sum of both wrapped rectangles.
 */
final public class RectPair {

    /**
     * The two rectangles are always summed per edge and never used alone.
     */
    @NonNull
    RectF first = new RectF();

    @NonNull
    RectF second = new RectF();

    /**
     * Returns the width of the effective rectangle as the absolute difference between left and right.
     *
     * @return The absolute difference between the summed right and left edges.
     */
    public float width() {
        // For first left 10, right 50 and second left -2, right 5, the width is |55 - 8| = 47.
        return Math.abs((first.right + second.right) - (first.left + second.left));
    }

    /**
     * Returns the height of the effective rectangle as the absolute difference between top and bottom.
     *
     * @return The absolute difference between the summed top and bottom edges.
     */
    public float height() {
        // The absolute value keeps the height positive whether top is above or below bottom.
        return Math.abs((first.top + second.top) - (first.bottom + second.bottom));
    }

    public float left() {
        return first.left + second.left;
    }

    public float right() {
        return first.right + second.right;
    }

    public float top() {
        return first.top + second.top;
    }

    public float bottom() {
        return first.bottom + second.bottom;
    }
}
