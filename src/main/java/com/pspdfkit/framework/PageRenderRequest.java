package com.pspdfkit.framework;

import android.support.annotation.NonNull;

/**
 * A request to play media on a page; it plays while active.
 */
public final class PageRenderRequest {
    /** The page container the media plays in. */
    @NonNull public final PageContainer page;
    /**
     * The media plays only while this is true.
     */
    public boolean active;

    public PageRenderRequest(@NonNull PageContainer page) {
        this.page = page;
    }
}
