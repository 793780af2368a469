package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.jni.NativePageCache;

import io.reactivex.Completable;
import io.reactivex.functions.Action;

/**
 * The cache of rendered pages that page renders go through, keyed by document and page.
 */
public final class PageCache {
    @NonNull public final NativePageCache nativeCache;

    public PageCache(@NonNull NativePageCache nativeCache) {
        this.nativeCache = nativeCache;
    }

    /** Drops the renders of the document's pages, for when its file was rewritten. */
    @NonNull
    public Completable invalidateDocument(@NonNull final PdfDocument document) {
        // Lazy: the cache is cleared only when the Completable is subscribed to, on the
        // subscriber's thread.
        return Completable.fromAction(new Action() {
            @Override
            public void run() {
                // Keyed by uid, so every opening of the same sources loses its renders too.
                nativeCache.invalidateDocument(document.getUid());
            }
        });
    }

    /** The key of a page's renders: the document uid and the page index. */
    @NonNull
    public static String getCacheKey(@NonNull String documentUid, int pageIndex) {
        // Example: uid "abc" and page 3 give "abc-3".
        return documentUid + "-" + pageIndex;
    }
}
