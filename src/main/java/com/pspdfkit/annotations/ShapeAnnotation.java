package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.FbsAnnotationProperties;
import com.pspdfkit.framework.jni.NativeAnnotation;

/** A square or circle drawn within its bounding box, with a border and a fill. */
public abstract class ShapeAnnotation extends Annotation {
    /**
     * rect becomes the bounding box as given. No border or fill is set here, so those are left to
     * the subclass or the caller.
     */
    protected ShapeAnnotation(@IntRange(from = 0) int pageIndex, @NonNull RectF rect) {
        super(pageIndex);
        setBoundingBox(rect);
    }

    protected ShapeAnnotation(@NonNull FbsAnnotationProperties properties, @NonNull NativeAnnotation nativeAnnotation) {
        super(properties, nativeAnnotation);
    }
}
