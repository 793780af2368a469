package com.pspdfkit.annotations.defaults;


/**
 * The default text size and its range, in PDF points.
 */
public interface AnnotationDefaultsTextSizeProvider extends AnnotationDefaultsProvider {
    /**
     * The size new text takes before the user picks one.
     */
    float getDefaultTextSize();

    float getMaxTextSize();

    float getMinTextSize();
}
