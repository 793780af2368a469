package com.pspdfkit.framework.jni;

import android.support.annotation.Nullable;

/**
 * Stand-in for the native blob cache's completion callback.
 */
public abstract class NativeCacheGenericHandler {
    /** Called once the operation is done; the error is null when it succeeded. */
    public abstract void completion(@Nullable NativeCacheError error);
}
