package com.pspdfkit.annotations;

import android.support.annotation.NonNull;

import com.pspdfkit.framework.AnnotationFbsWriter;
import com.pspdfkit.framework.jni.NativeAnnotation;

/**
 * An annotation of a PDF page: its properties as the engine gave them, and the engine's annotation
 * it stands for.
 */
public abstract class Annotation {
    @NonNull final AnnotationFbsWriter properties;
    @NonNull final NativeAnnotation nativeAnnotation;

    protected Annotation(@NonNull AnnotationFbsWriter properties, @NonNull NativeAnnotation nativeAnnotation) {
        this.properties = properties;
        this.nativeAnnotation = nativeAnnotation;
    }
}
