/*
 * Polygon creation mode. The shared creation base does the drawing, and this subclass supplies the
 * POLYGON category and tool plus a PolygonShape built from the host's color, fill color,
 * thickness, border style and dash array.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

public final class PolygonShapeHandler extends AnnotationCreationModeHandler {

    public PolygonShapeHandler(@NonNull AnnotationModeController controller) {
        super(controller);
    }

    @NonNull
    @Override
    public AnnotationCategory getAnnotationType() {
        return AnnotationCategory.POLYGON_ANNOTATIONS;
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.POLYGON;
    }

    @NonNull
    @Override
    protected ShapeAnnotationCreator createHandler() {
        // Reads the host's current values each time it is called.
        return new PolygonShape(host.getColor(),
                host.getFillColor(),
                host.getThickness(),
                host.getBorderStyle(),
                host.getBorderDashArray());
    }
}
