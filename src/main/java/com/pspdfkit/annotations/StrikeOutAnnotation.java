/*
 * Strike-out text markup with no state of its own. TextMarkupAnnotation handles the rects and
 * bounding box, copying the rects on set and taking the box from their union. The engine
 * constructor wraps an existing native annotation, and getType returns STRIKEOUT.
 */
package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.FbsAnnotationProperties;
import com.pspdfkit.framework.jni.NativeAnnotation;

import java.util.List;

/** A PDF STRIKEOUT annotation over the text in its rects. */
public class StrikeOutAnnotation extends TextMarkupAnnotation {
    public StrikeOutAnnotation(@IntRange(from = 0) int pageIndex, @NonNull List<RectF> rects) {
        super(pageIndex, rects);
    }

    public StrikeOutAnnotation(@NonNull FbsAnnotationProperties properties, @NonNull NativeAnnotation nativeAnnotation) {
        super(properties, nativeAnnotation);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.STRIKEOUT;
    }
}
