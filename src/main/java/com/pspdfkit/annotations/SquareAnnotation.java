/*
 * Concrete square annotation whose box and drawing state all live in ShapeAnnotation, whose page
 * constructor stores the given rect as the bounding box. This class only adds the SQUARE type tag
 * used to tell annotations apart.
 */
package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.FbsAnnotationProperties;
import com.pspdfkit.framework.jni.NativeAnnotation;

/** A PDF SQUARE annotation: a shape filling its bounding box. */
public class SquareAnnotation extends ShapeAnnotation {
    public SquareAnnotation(@IntRange(from = 0) int pageIndex, @NonNull RectF rect) {
        super(pageIndex, rect);
    }

    public SquareAnnotation(@NonNull FbsAnnotationProperties properties, @NonNull NativeAnnotation nativeAnnotation) {
        super(properties, nativeAnnotation);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.SQUARE;
    }
}
