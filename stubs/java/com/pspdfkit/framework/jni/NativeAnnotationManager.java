package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

/**
 * Stand-in for the native engine's annotation manager: hands out the properties buffer of an
 * annotation (empty when it has none).
 */
public final class NativeAnnotationManager {
    @NonNull
    public byte[] getProperties(@NonNull NativeAnnotation annotation) {
        return annotation.properties;
    }
}
