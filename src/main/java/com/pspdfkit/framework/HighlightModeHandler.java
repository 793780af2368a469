/*
 * Text-markup selection handler that produces highlight annotations, reporting the highlight tool
 * and category; text selection and saving come from the TextMarkupSelectionHandler base.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.annotations.TextMarkupAnnotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.ArrayList;

public final class HighlightModeHandler extends TextMarkupSelectionHandler {
    public HighlightModeHandler(@NonNull AnnotationModeController toolContext) {
        super(toolContext);
    }

    @Override
    @NonNull
    public final AnnotationTool getAnnotationTool() {
        return AnnotationTool.HIGHLIGHT;
    }

    @Override
    @NonNull
    public final AnnotationCategory getAnnotationType() {
        return AnnotationCategory.HIGHLIGHT_ANNOTATIONS;
    }

    @Override
    protected final TextMarkupAnnotation createAnnotation() {
        // Starts with an empty rect list on this handler's page; the base class supplies the
        // selected text areas.
        return new HighlightAnnotation(this.pageIndex, new ArrayList());
    }
}
