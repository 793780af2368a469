package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.framework.jni.NativePageCache;

/**
 * The cache of rendered pages that page renders go through, keyed by document and page.
 */
public final class PageCache {
    @NonNull public final NativePageCache nativeCache;

    public PageCache(@NonNull NativePageCache nativeCache) {
        this.nativeCache = nativeCache;
    }

    /** The key of a page's renders: the document uid and the page index. */
    @NonNull
    public static String getCacheKey(@NonNull String documentUid, int pageIndex) {
        return documentUid + "-" + pageIndex;
    }
}
