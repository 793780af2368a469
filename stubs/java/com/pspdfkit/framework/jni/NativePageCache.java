package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

/**
 * Stand-in for the native engine's cache of rendered pages: a size-limited blob cache in memory,
 * holding the pixels of each page render under its cache key.
 */
public final class NativePageCache {
    @NonNull final NativeMemoryBlobCache blobCache;

    private NativePageCache(@NonNull NativeMemoryBlobCache blobCache) {
        this.blobCache = blobCache;
    }

    /** A cache that holds at most {@code sizeBytes} bytes of pixels. */
    @NonNull
    public static NativePageCache create(int sizeBytes) {
        return new NativePageCache(new NativeMemoryBlobCache(sizeBytes));
    }

    /** Drops every render of the document's pages. */
    public void invalidateDocument(@NonNull String documentUid) {
        blobCache.removeWithPrefix(documentUid + "-");
    }

    public void clear() {
        blobCache.clear();
    }
}
