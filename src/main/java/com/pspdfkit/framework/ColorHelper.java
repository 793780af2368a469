package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.graphics.ColorUtils;

public final class ColorHelper {

    /**
     * Returns either a dark foreground color (e.g. #ff000000) or a light/inverse foreground color
     * (e.g. #ffffffff) depending on which has a better contrast, with the strictest accessibility
     * ratio.
     *
     * @param context Android context (to load themed colors).
     * @param backgroundColor The background color to check against the theme colors.
     * @return The accessible foreground color (ARGB 32bit).
     */
    public static int getReadableForegroundColor(
            @NonNull Context context, @ColorInt int backgroundColor) {
        TypedArray a =
                context.getTheme()
                        .obtainStyledAttributes(
                                new int[] {
                                    android.R.attr.colorForeground,
                                    android.R.attr.colorForegroundInverse,
                                });
        int darkForegroundColor = a.getColor(0, Color.BLACK);
        int lightForegroundColor = a.getColor(1, Color.WHITE);
        a.recycle();

        // Opacity is ignored during contrast calculation, compensate for this.
        backgroundColor =
                Color.argb(
                        0xFF,
                        Color.red(backgroundColor),
                        Color.green(backgroundColor),
                        Color.blue(backgroundColor));
        // calculateContrast requires an opaque background, which is why the alpha was forced to
        // 0xFF above.
        double darkContrast = ColorUtils.calculateContrast(darkForegroundColor, backgroundColor);
        double lightContrast = ColorUtils.calculateContrast(lightForegroundColor, backgroundColor);

        int foregroundColor =
                (darkContrast > lightContrast) ? darkForegroundColor : lightForegroundColor;
        // Lowest alpha that still keeps a 7:1 contrast ratio; a negative result means no alpha
        // reaches it, so the opaque color is returned.
        int minimumAlpha = ColorUtils.calculateMinimumAlpha(foregroundColor, backgroundColor, 7f);
        if (minimumAlpha >= 0) {
            return ColorUtils.setAlphaComponent(foregroundColor, minimumAlpha);
        }
        return foregroundColor;
    }

    /** A light overlay color for when the background is light. */
    public static int getLightOverlayColor(int color) {
        // Alpha 100 of 255 over white; for example, pure black gives roughly gray 0x9B.
        return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(color, 100), Color.WHITE);
    }

    /** A dark overlay color for when the background is dark. */
    public static int getDarkOverlayColor(int color) {
        // Alpha 128 over black, so a color keeps about half its channel values.
        return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(color, 128), Color.BLACK);
    }

    /** Darkens a color. */
    @ColorInt
    public static int darken(@ColorInt int color) {
        // Ensure at least white (1,1,1) before trying to darken the color to ensure actually getting
        // darker, no matter what the actual color is.
        if (color == Color.TRANSPARENT) {
            color = Color.WHITE;
        }

        double[] hsl = new double[3];
        // Despite the array name the values are L*, a*, b*; scaling only L* by 0.9 darkens while
        // keeping the hue.
        ColorUtils.RGBToLAB(Color.red(color), Color.green(color), Color.blue(color), hsl);
        hsl[0] *= 0.9f;

        return ColorUtils.LABToColor(hsl[0], hsl[1], hsl[2]);
    }

    public static int lighten(int color, float ratio) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int a = Color.alpha(color);
        // Adds ratio as a fraction of full scale and clamps at 255; for example, 128 with ratio
        // 0.25 gives (0.502+0.25)*255 = 191. Alpha is kept.
        r = (int) (Math.min(r / 255f + ratio, 1) * 255);
        g = (int) (Math.min(g / 255f + ratio, 1) * 255);
        b = (int) (Math.min(b / 255f + ratio, 1) * 255);
        return Color.argb(a, r, g, b);
    }

    /** Returns true if all the provided colors are fully opaque or fully transparent (0). */
    public static boolean allColorsOpaque(@ColorInt int... colors) {
        for (@ColorInt int color : colors) {
            // Transparent (0) is accepted as well as fully opaque colors, so an unset color does
            // not count as translucent.
            if (Color.alpha(color) != 255 && color != Color.TRANSPARENT) {
                return false;
            }
        }
        return true;
    }

    /**
     * Convenience method for setting the color to be opaque.
     *
     * @param color the color (ARGB32).
     * @return the ARGB32 color with the alpha component set to 255, or 0 if the color is 0.
     */
    @ColorInt
    public static int makeOpaque(@ColorInt int color) {
        if (color == Color.TRANSPARENT) {
            return color;
        }
        return ColorUtils.setAlphaComponent(color, 0xFF);
    }
}
