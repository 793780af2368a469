/*
 * Widget annotation that can only be built from engine properties and a native annotation, since
 * it has no page constructor; getType returns WIDGET.
 */
package com.pspdfkit.annotations;

import android.support.annotation.NonNull;

import com.pspdfkit.framework.FbsAnnotationProperties;
import com.pspdfkit.framework.jni.NativeAnnotation;

/** A PDF annotation made by the engine from its properties. */
public class WidgetAnnotation extends Annotation {
    public WidgetAnnotation(@NonNull FbsAnnotationProperties properties, @NonNull NativeAnnotation nativeAnnotation) {
        super(properties, nativeAnnotation);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.WIDGET;
    }
}
