package com.pspdfkit.annotations.defaults;

import android.support.annotation.NonNull;

import java.util.EnumSet;

/**
 * Default provider for eraser annotations. Implement the {@link AnnotationDefaultsProvider} interface directly if
 * your use case differs.
 */
public class EraserDefaultsProvider implements AnnotationDefaultsThicknessProvider {
    /**
     * Only the thickness is supported, so the thickness range below is the only configuration
     * this provider offers.
     */
    @Override
    @NonNull
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        return EnumSet.of(AnnotationProperty.THICKNESS);
    }

    @Override
    public boolean forceDefaults() {
        return false;
    }

    @Override
    public float getDefaultThickness() {
        return 10f;
    }

    @Override
    public float getMaxThickness() {
        return 40f;
    }

    /**
     * Minimum equals the default of 10, so the eraser can only grow from its default size, up to
     * 40.
     */
    @Override
    public float getMinThickness() {
        return 10f;
    }
}
