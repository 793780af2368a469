package com.pspdfkit.framework.jni;

import android.support.annotation.Nullable;

/**
 * Stand-in for the result of a native blob cache read: the blob, or the error when there is none.
 */
public final class NativeCacheBlobRetrieveResult {
    @Nullable private final byte[] value;
    @Nullable private final NativeCacheError error;

    public NativeCacheBlobRetrieveResult(@Nullable byte[] value, @Nullable NativeCacheError error) {
        this.value = value;
        this.error = error;
    }

    @Nullable
    public byte[] getValue() {
        return value;
    }

    @Nullable
    public NativeCacheError getError() {
        return error;
    }
}
