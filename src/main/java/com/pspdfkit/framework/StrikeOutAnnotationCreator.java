/*
 * Supplies the strikeout variant of text-markup selection. It reports the strikeout tool and
 * category, and it creates a strikeout annotation on the handler's current page with no markup
 * rectangles.
 */
package com.pspdfkit.framework;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.StrikeOutAnnotation;
import com.pspdfkit.annotations.TextMarkupAnnotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.ArrayList;

/**
 * Implements the text selection mode for creating strikeout markup annotations.
 */
public final class StrikeOutAnnotationCreator extends TextMarkupSelectionHandler {

    public StrikeOutAnnotationCreator(@NonNull AnnotationModeController special) {
        super(special);
    }

    @NonNull
    @Override
    public final AnnotationTool getAnnotationTool() {
        return AnnotationTool.STRIKEOUT;
    }

    @NonNull
    @Override
    public final AnnotationCategory getAnnotationType() {
        return AnnotationCategory.STRIKEOUT_ANNOTATIONS;
    }

    @Override
    protected final TextMarkupAnnotation createAnnotation() {
        // The annotation starts with an empty list of rectangles, and pageIndex is the page this
        // selection handler works on.
        return new StrikeOutAnnotation(pageIndex, new ArrayList<RectF>());
    }
}
