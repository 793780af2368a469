/*
 * Supplies ink defaults: the colour comes from the stored default for the INK tool, with the
 * standard palette, and stroke thickness runs from 1 to 40 starting at 10, with preview turned on.
 * ShapeAnnotationDefaultsProvider extends this class and reads the protected context, so changing
 * these thickness values also changes shapes and lines.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.AnnotationUtils;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.EnumSet;

/**
 * Default provider for ink annotations. Implement {@link AnnotationDefaultsProvider} interface directly if
 * your use case differs.
 */
public class InkAnnotationDefaultsProvider implements AnnotationDefaultsColorProvider,
    AnnotationDefaultsPreviewProvider,
    AnnotationDefaultsThicknessProvider {

    /**
     * Protected so subclasses can look up their own tool's default colour with the same context.
     */
    protected final @NonNull Context context;

    public InkAnnotationDefaultsProvider(final @NonNull Context context) {
        this.context = context;
    }

    @Override
    public int getDefaultColor() {
        return AnnotationUtils.getToolDefaultColor(context, AnnotationTool.INK);
    }

    @Override
    @NonNull
    public int[] getAvailableColors() {
        return AnnotationUtils.colorPalette;
    }

    @Override
    @NonNull
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        return EnumSet.of(AnnotationProperty.COLOR, AnnotationProperty.THICKNESS);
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

    @Override
    public float getMinThickness() {
        // Ink allows strokes as thin as 1, while the default stays at 10.
        return 1f;
    }

    @Override
    public boolean isPreviewEnabled() {
        return true;
    }
}
