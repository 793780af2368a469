/*
 * Ink tool handler: each drawing session collects InkPath strokes styled with the host's current
 * color and thickness. When the session is saved, consecutive paths are grouped into ink
 * annotations, and those annotations are added to the page in one call.
 */
package com.pspdfkit.framework;

import android.graphics.PointF;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.ArrayList;
import java.util.List;

public final class InkModeHandler extends AnnotationDrawHandler<InkPath> {
    public InkModeHandler(@NonNull AnnotationModeController toolContext) {
        super(toolContext);
    }

    @Override
    protected final void saveAnnotations() {
        // An empty session adds nothing to the page.
        if (this.drawings.isEmpty()) {
            return;
        }
        List<Annotation> annotationList = new ArrayList(this.drawings.size());
        ArrayList<List<PointF>> arrayList = null;
        InkAnnotation inkAnnotation = null;
        for (InkPath inkPath : this.drawings) {
            // Paths with the same color and line width share one ink annotation.
            if (inkAnnotation == null || inkAnnotation.getColor() != inkPath.color || inkAnnotation.getLineWidth() != inkPath.strokeWidth) {
                arrayList = new ArrayList<>();
                InkAnnotation newAnnotation = new InkAnnotation(this.pageIndex);
                annotationList.add(newAnnotation);
                this.host.prepareAnnotation(newAnnotation);
                newAnnotation.setColor(inkPath.color);
                newAnnotation.setLineWidth(inkPath.strokeWidth);
                inkAnnotation = newAnnotation;
            }
            // Strokes are scaled from view space to page space using the page matrix and the zoom
            // captured for this session.
            arrayList.addAll(inkPath.getScaledStrokes(this.pageMatrix, this.zoom));
            // The same growing list is set again after each path, so the annotation ends up
            // holding every line in its group.
            inkAnnotation.setLines(arrayList);
            new StringBuilder("Lines: ").append(arrayList);
        }
        addAnnotationsToPage(annotationList);
        new StringBuilder("Created ").append(annotationList.size()).append(" ink annotations from the drawing session.");
    }

    @Override
    @NonNull
    public final AnnotationCategory getAnnotationType() {
        return AnnotationCategory.INK_ANNOTATIONS;
    }

    @Override
    @NonNull
    public final AnnotationTool getAnnotationTool() {
        return AnnotationTool.INK;
    }

    @Override
    @NonNull
    protected final InkPath createDrawing() {
        // Each new path takes the host's current color and thickness, which saveAnnotations later
        // compares to group paths.
        return new InkPath(this.host.getColor(), this.host.getThickness());
    }
}
