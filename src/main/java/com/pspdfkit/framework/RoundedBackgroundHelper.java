package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v7.appcompat.R;
import android.view.View;

/**
 * Rounded corners for dialog-like layouts with a title bar: in a window both get rounded corners
 * (the title's at the top), fullscreen neither has any.
 */
public final class RoundedBackgroundHelper {
    private final int cornerRadius;
    @ColorInt final int titleColor;

    public RoundedBackgroundHelper(@NonNull Context context) {
        // 8 dp converted once for this context's density, e.g. 16 px at density 2.
        cornerRadius = ViewUtils.dpToPx(context, 8);
        titleColor = ThemeAttributes.getThemeColor(context, R.attr.colorPrimary);
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    /** Gives the layout its background colour and the title bar its own, rounded unless fullscreen. */
    public static void setRoundedBackground(@NonNull View root, @NonNull SignatureTitleView title, @ColorInt int color, int radius,
                                            boolean fullscreen) {
        // Fullscreen the radius is 0, so both backgrounds are plain rectangles.
        float r = fullscreen ? 0 : radius;
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(r);
        root.setBackground(background);
        GradientDrawable titleBackground = new GradientDrawable();
        titleBackground.setColor(title.titleColor);
        // Radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so only the
        // title's top corners are rounded.
        titleBackground.setCornerRadii(new float[] {r, r, r, r, 0, 0, 0, 0});
        title.setBackground(titleBackground);
    }
}
