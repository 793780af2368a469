package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Stand-in for the native engine's resource manager: finds the resource (image, media) that an
 * annotation shows, or null.
 */
public final class NativeResourceManager {
    @Nullable
    public String findResource(@NonNull NativeAnnotation annotation) {
        return annotation.resourceId;
    }
}
