/*
 * Gives a TextMarkupAnnotation the HIGHLIGHT type; both constructors only pass their arguments on,
 * one for new rects on a page and one for an annotation read from the engine.
 */
package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.FbsAnnotationProperties;
import com.pspdfkit.framework.jni.NativeAnnotation;

import java.util.List;

/** A PDF HIGHLIGHT annotation over the text in its rects. */
public class HighlightAnnotation extends TextMarkupAnnotation {
    public HighlightAnnotation(@IntRange(from = 0) int pageIndex, @NonNull List<RectF> rects) {
        super(pageIndex, rects);
    }

    public HighlightAnnotation(@NonNull FbsAnnotationProperties properties, @NonNull NativeAnnotation nativeAnnotation) {
        super(properties, nativeAnnotation);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        // The provider turns this type into the engine's annotation type when it adds the
        // annotation to a page.
        return AnnotationType.HIGHLIGHT;
    }
}
