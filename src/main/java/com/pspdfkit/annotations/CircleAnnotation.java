/*
 * Gives a ShapeAnnotation the CIRCLE type; both constructors only pass their arguments on, one for
 * a new annotation on a page and one for an annotation read from the engine.
 */
package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.FbsAnnotationProperties;
import com.pspdfkit.framework.jni.NativeAnnotation;

/** A PDF CIRCLE annotation: a shape filling its bounding box. */
public class CircleAnnotation extends ShapeAnnotation {
    public CircleAnnotation(@IntRange(from = 0) int pageIndex, @NonNull RectF rect) {
        super(pageIndex, rect);
    }

    public CircleAnnotation(@NonNull FbsAnnotationProperties properties, @NonNull NativeAnnotation nativeAnnotation) {
        super(properties, nativeAnnotation);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        // The provider passes this type to the engine when it creates the annotation on a page.
        return AnnotationType.CIRCLE;
    }
}
