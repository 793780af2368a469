package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.pspdfkit.R;

/**
 * The colours form fields are highlighted with.
 */
public final class FormSelectionThemeConfiguration {
    /** Fills every form field when form highlighting is on. */
    @ColorInt public final int formHighlightColor;
    /** Marks the selected form field. */
    @ColorInt public final int formSelectionHighlightColor;

    /**
     * The colours are read once, so a later change of resources needs a new instance.
     */
    public FormSelectionThemeConfiguration(@NonNull Context context) {
        formHighlightColor = ContextCompat.getColor(context, R.color.pspdf__form_highlight_color);
        formSelectionHighlightColor = ContextCompat.getColor(context, R.color.pspdf__form_selection_highlight_color);
    }
}
