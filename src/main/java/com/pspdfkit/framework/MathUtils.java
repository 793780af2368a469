package com.pspdfkit.framework;

/** Small numeric helpers. */
public final class MathUtils {
    private MathUtils() {
    }

    /** Limits value to [min, max]. */
    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Limits value to [min, max]. */
    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
