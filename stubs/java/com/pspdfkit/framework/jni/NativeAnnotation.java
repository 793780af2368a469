package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Stand-in for the native engine's handle of one annotation: its type, its properties buffer and
 * the resource it shows.
 */
public final class NativeAnnotation {
    @NonNull private final NativeAnnotationType annotationType;
    @NonNull final byte[] properties;
    @Nullable final String resourceId;

    public NativeAnnotation(@NonNull NativeAnnotationType annotationType, @NonNull byte[] properties, @Nullable String resourceId) {
        this.annotationType = annotationType;
        this.properties = properties;
        this.resourceId = resourceId;
    }

    @NonNull
    public NativeAnnotationType getAnnotationType() {
        return annotationType;
    }
}
