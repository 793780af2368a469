package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

/**
 * Stand-in for the native blob cache's callback for an asynchronous read.
 */
public abstract class NativeCacheBlobRetrieveHandler {
    public abstract void completion(@NonNull NativeCacheBlobRetrieveResult result);
}
