package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

/**
 * The Ellipse Mode Handler allows drawing circles on the screen.
 */
public final class CircleAnnotationModeHandler extends AnnotationDrawHandler {

    //region Initialization

    /**
     * Constructs a new instance of {@link CircleAnnotationModeHandler}.
     *
     * @param host the host on which the handler is attached.
     */
    public CircleAnnotationModeHandler(@NonNull AnnotationModeController host) {
        super(host);
        PdfConfiguration configuration = host.getConfiguration();
        // Resize guides are created only when enabled in the configuration; otherwise resizeGuides
        // stays null and square snapping is off for circles.
        if (configuration.getSelectedAnnotationResizeGuidesEnabled()) {
            resizeGuides = new ResizeGuides(configuration);
        }
    }
    //endregion

    @NonNull
    @Override
    public final AnnotationCategory getAnnotationType() {
        return AnnotationCategory.CIRCLE_ANNOTATIONS;
    }

    @NonNull
    @Override
    public final AnnotationTool getAnnotationTool() {
        return AnnotationTool.CIRCLE;
    }

    @NonNull
    @Override
    protected final RenderableItem createDrawing() {
        // The style is read from the host each time a stroke starts, so a change affects only
        // later drawings.
        return new ShapeAnnotationModel(
                host.getColor(),
                host.getFillColor(),
                host.getThickness(),
                host.getBorderStyle(),
                host.getBorderDashArray(),
                ShapeAnnotationModel.ShapeType.CIRCLE);
    }

}
