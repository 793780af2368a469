package com.pspdfkit.annotations;

import android.support.annotation.NonNull;

import com.pspdfkit.framework.AnnotationFbsWriter;
import com.pspdfkit.framework.jni.NativeAnnotation;

/** A PDF annotation made by the engine from its properties. */
public class InkAnnotation extends Annotation {
    public InkAnnotation(@NonNull AnnotationFbsWriter properties, @NonNull NativeAnnotation nativeAnnotation) {
        super(properties, nativeAnnotation);
    }
}
