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

    public AnnotationThemeConfiguration(@NonNull Context context) {
        borderColor = ContextCompat.getColor(context, R.color.pspdf__color);
        borderWidth = context.getResources().getDimensionPixelSize(R.dimen.pspdf__annotation_selection_border_width);
    }
}
