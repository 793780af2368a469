/*
 * Underline text markup that adds only its type. The page constructor hands the rects to
 * TextMarkupAnnotation, which stores copies and sets the bounding box to their union, and the
 * engine constructor wraps an annotation already loaded natively; getType returns UNDERLINE.
 */
package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.FbsAnnotationProperties;
import com.pspdfkit.framework.jni.NativeAnnotation;

import java.util.List;

/** A PDF UNDERLINE annotation over the text in its rects. */
public class UnderlineAnnotation extends TextMarkupAnnotation {
    public UnderlineAnnotation(@IntRange(from = 0) int pageIndex, @NonNull List<RectF> rects) {
        super(pageIndex, rects);
    }

    public UnderlineAnnotation(@NonNull FbsAnnotationProperties properties, @NonNull NativeAnnotation nativeAnnotation) {
        super(properties, nativeAnnotation);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.UNDERLINE;
    }
}
