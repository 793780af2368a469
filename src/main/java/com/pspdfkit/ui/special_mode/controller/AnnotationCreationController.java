package com.pspdfkit.ui.special_mode.controller;

import android.support.annotation.ColorInt;

/**
 * The annotation creation mode, as its listeners see it.
 */
public interface AnnotationCreationController {
    /** The colour of the annotations the tool makes. */
    @ColorInt
    int getColor();

    @ColorInt
    int getFillColor();

    /** The line width in PDF points, or the text size for free text. */
    float getThickness();
}
