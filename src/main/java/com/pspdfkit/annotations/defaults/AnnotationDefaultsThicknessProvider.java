package com.pspdfkit.annotations.defaults;


/**
 * The default line thickness and its range, in PDF points.
 */
public interface AnnotationDefaultsThicknessProvider extends AnnotationDefaultsProvider {
    /**
     * The thickness new lines take before the user picks one.
     */
    float getDefaultThickness();

    float getMaxThickness();

    float getMinThickness();
}
