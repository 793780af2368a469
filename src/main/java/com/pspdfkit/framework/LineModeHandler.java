/*
 * Line tool handler: the shared drawing base collects each drag as a LineShape. Every shape takes
 * its color, fill, thickness, border style, dash pattern and line ends from the host.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

public final class LineModeHandler extends AnnotationDrawHandler {
    public LineModeHandler(@NonNull AnnotationModeController toolContext) {
        super(toolContext);
    }

    @Override
    @NonNull
    public final AnnotationCategory getAnnotationType() {
        return AnnotationCategory.LINE_ANNOTATIONS;
    }

    @Override
    @NonNull
    public final AnnotationTool getAnnotationTool() {
        return AnnotationTool.LINE;
    }

    @Override
    @NonNull
    protected final RenderableItem createDrawing() {
        // The style is read from the host when each line starts, so a settings change affects
        // later lines only.
        return new LineShape(this.host.getColor(), this.host.getFillColor(), this.host.getThickness(), this.host.getBorderStyle(), this.host.getBorderDashArray(), this.host.getLineEnds());
    }
}
