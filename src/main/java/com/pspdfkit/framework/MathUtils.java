package com.pspdfkit.framework;

import android.graphics.PointF;

/** Small numeric helpers. */
public final class MathUtils {
    private MathUtils() {
    }

    /** Limits value to [min, max]. */
    public static int clamp(int value, int min, int max) {
        // Expects min <= max; otherwise min is always returned.
        return Math.max(min, Math.min(max, value));
    }

    /** Limits value to [min, max]. */
    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Where the line through (x1, y1) and (x2, y2) meets the line through (x3, y3) and (x4, y4);
     * for parallel lines, the first point.
     */
    public static PointF lineIntersection(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        // Zero for parallel or coincident lines; the float comparison is exact.
        float denominator = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
        if (denominator == 0) {
            return new PointF(x1, y1);
        }
        // Example: lines (0,0)-(2,2) and (0,2)-(2,0) give denominator -8, a = 0 and b = -4, so
        // they meet at (1, 1).
        float a = x1 * y2 - y1 * x2;
        float b = x3 * y4 - y3 * x4;
        return new PointF((a * (x3 - x4) - (x1 - x2) * b) / denominator, (a * (y3 - y4) - (y1 - y2) * b) / denominator);
    }

    /** Whether value lies on the span from 0 to bound, both ends included. */
    public static boolean isWithinBounds(float value, int bound) {
        return value >= 0 && value <= bound;
    }

    public static float distanceSquared(float x1, float y1, float x2, float y2) {
        final float dx = x2 - x1;
        final float dy = y2 - y1;
        return dx * dx + dy * dy;
    }

    /** The smallest power of two that is at least value (1 for values below 2). */
    public static int roundUpToPowerOfTwo(int value) {
        // Example: 5 gives 8, 8 gives 8, and 0 or negative values give 1.
        int result = 1;
        while (result < value) {
            result <<= 1;
        }
        return result;
    }

    /** Whether two width-to-height ratios are the same to within a hundredth. */
    public static boolean areRatiosEqual(float ratio1, float ratio2) {
        // Example: 1.333 and 1.34 count as equal; 1.33 and 1.35 do not.
        return Math.abs(ratio1 - ratio2) < 0.01f;
    }
}
