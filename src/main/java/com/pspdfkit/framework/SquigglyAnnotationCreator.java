/*
 * Supplies the squiggly variant of text-markup selection. It reports the squiggly tool and
 * category, and it creates a squiggly annotation on the handler's current page with no markup
 * rectangles.
 */
package com.pspdfkit.framework;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.SquigglyAnnotation;
import com.pspdfkit.annotations.TextMarkupAnnotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.ArrayList;

/**
 * Implements the text selection mode for creating squiggly markup annotations.
 */
public final class SquigglyAnnotationCreator extends TextMarkupSelectionHandler {

    public SquigglyAnnotationCreator(@NonNull AnnotationModeController special) {
        super(special);
    }

    @NonNull
    @Override
    public final AnnotationTool getAnnotationTool() {
        return AnnotationTool.SQUIGGLY;
    }

    @NonNull
    @Override
    public final AnnotationCategory getAnnotationType() {
        return AnnotationCategory.SQUIGGLY_ANNOTATIONS;
    }

    @Override
    protected final TextMarkupAnnotation createAnnotation() {
        // The annotation starts with an empty list of rectangles, and pageIndex is the page this
        // selection handler works on.
        return new SquigglyAnnotation(pageIndex, new ArrayList<RectF>());
    }
}
