package com.pspdfkit.annotations;

import android.support.annotation.NonNull;

import com.pspdfkit.framework.FbsAnnotationProperties;
import com.pspdfkit.framework.jni.NativeAnnotation;

/** A PDF annotation made by the engine from its properties. */
public class LinkAnnotation extends Annotation {
    public LinkAnnotation(@NonNull FbsAnnotationProperties properties, @NonNull NativeAnnotation nativeAnnotation) {
        super(properties, nativeAnnotation);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.LINK;
    }
}
