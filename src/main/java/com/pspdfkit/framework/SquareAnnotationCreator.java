/*
 * Creates square shape annotations by drawing. The constructor sets up resize guides only when the
 * configuration enables them. The getters report the square category and tool. createDrawing
 * builds a square shape model from the host's current color, fill color, thickness, border style
 * and dash array.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

/**
 * Handles creation of new square annotations.
 */
public final class SquareAnnotationCreator extends AnnotationDrawHandler {

    public SquareAnnotationCreator(@NonNull AnnotationModeController special) {
        super(special);
        PdfConfiguration configuration = special.getConfiguration();
        // When guides are disabled, this constructor leaves resizeGuides as the parent handler
        // left it.
        if (configuration.getSelectedAnnotationResizeGuidesEnabled()) {
            resizeGuides = new ResizeGuides(configuration);
        }
    }

    @NonNull
    @Override
    public final AnnotationCategory getAnnotationType() {
        return AnnotationCategory.SQUARE_ANNOTATIONS;
    }

    @NonNull
    @Override
    public final AnnotationTool getAnnotationTool() {
        return AnnotationTool.SQUARE;
    }

    @NonNull
    @Override
    protected final RenderableItem createDrawing() {
        // Each call reads the host's style values afresh, so style changes made on the host apply
        // to drawings created afterwards.
        return new ShapeAnnotationModel(
                host.getColor(),
                host.getFillColor(),
                host.getThickness(),
                host.getBorderStyle(),
                host.getBorderDashArray(),
                ShapeAnnotationModel.ShapeType.SQUARE);
    }
}
