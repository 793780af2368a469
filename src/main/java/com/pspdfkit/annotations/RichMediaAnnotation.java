package com.pspdfkit.annotations;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.FbsAnnotationProperties;
import com.pspdfkit.framework.jni.NativeAnnotation;

/** A PDF annotation made by the engine from its properties and the resource it shows. */
public class RichMediaAnnotation extends Annotation {
    /** The engine's resource this annotation shows, or null. */
    @Nullable final String resourceId;

    /**
     * Made only from the engine's properties; no constructor here creates a new one. resourceId
     * may be null and never changes after construction.
     */
    public RichMediaAnnotation(@NonNull FbsAnnotationProperties properties, @Nullable String resourceId, @NonNull NativeAnnotation nativeAnnotation) {
        super(properties, nativeAnnotation);
        this.resourceId = resourceId;
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.RICHMEDIA;
    }
}
