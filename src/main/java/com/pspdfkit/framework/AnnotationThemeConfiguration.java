/*
 * Reads the selection frame's colours and sizes once, from the library's resources for the given
 * context. Dimensions come back as whole pixels for that context's display density.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.pspdfkit.R;

/**
 * How a selected annotation is framed.
 */
public final class AnnotationThemeConfiguration {
    @ColorInt public final int borderColor;
    public final int borderWidth;
    @ColorInt public final int handleColor;
    @ColorInt public final int guidePointColor;
    /** Room around the selection for its handles, in pixels. */
    public final int handlePadding;
    @ColorInt public final int guideColor;
    public final float guideStrokeWidth;
    /** How far guide lines stick out past the selection, in pixels. */
    public final float guideSnapDistance;

    public AnnotationThemeConfiguration(@NonNull Context context) {
        borderColor = ContextCompat.getColor(context, R.color.pspdf__color);
        borderWidth = context.getResources().getDimensionPixelSize(R.dimen.pspdf__annotation_selection_border_width);
        // Handles and guides reuse the border colour, so changing that one colour resource
        // restyles the whole frame.
        handleColor = borderColor;
        guidePointColor = ContextCompat.getColor(context, R.color.pspdf__color_white);
        handlePadding = context.getResources().getDimensionPixelSize(R.dimen.pspdf__annotation_selection_handle_padding);
        guideColor = borderColor;
        // Guide lines are drawn as thick as the border; the int pixel width widens to float.
        guideStrokeWidth = borderWidth;
        guideSnapDistance = context.getResources().getDimensionPixelSize(R.dimen.pspdf__annotation_selection_guide_snap_distance);
    }
}
