package com.pspdfkit.annotations;

import android.support.annotation.NonNull;

import com.pspdfkit.framework.FbsAnnotationProperties;
import com.pspdfkit.framework.jni.NativeConverters;
import com.pspdfkit.framework.jni.NativeAnnotation;

/** An annotation of a type without its own class, made by the engine from its properties. */
public class UnknownAnnotation extends Annotation {
    public UnknownAnnotation(@NonNull FbsAnnotationProperties properties, @NonNull NativeAnnotation nativeAnnotation) {
        super(properties, nativeAnnotation);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        // The engine is asked on every call, so this reports the wrapped annotation's own type
        // rather than a fixed one.
        return NativeConverters.nativeAnnotationTypeToAnnotationType(nativeAnnotation.getAnnotationType());
    }
}
