/*
 * Polyline creation mode on the shared creation base. It adds the host's line-end styles both to
 * the creator it builds and to the check that decides whether the settings changed.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

public final class PolylineShapeHandler extends AnnotationCreationModeHandler {

    public PolylineShapeHandler(@NonNull AnnotationModeController controller) {
        super(controller);
    }

    @Override
    protected boolean settingsChanged() {
        // Also reports a change when there is no drawing yet or its line ends differ from the
        // host's, so changing line ends alone counts. The cast relies on currentDrawing being a
        // creator made by createHandler below.
        return super.settingsChanged() || currentDrawing == null ||
                !((PolylineAnnotationCreator)currentDrawing).getLineEnds().equals(host.getLineEnds());
    }

    @NonNull
    @Override
    public AnnotationCategory getAnnotationType() {
        return AnnotationCategory.POLYLINE_ANNOTATIONS;
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.POLYLINE;
    }

    @NonNull
    @Override
    protected ShapeAnnotationCreator createHandler() {
        // Same arguments as the other shape handlers, with the host's line ends appended.
        return new PolylineAnnotationCreator(host.getColor(),
                host.getFillColor(),
                host.getThickness(),
                host.getBorderStyle(),
                host.getBorderDashArray(),
                host.getLineEnds());
    }
}
