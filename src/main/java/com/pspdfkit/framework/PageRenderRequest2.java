package com.pspdfkit.framework;

import android.support.annotation.NonNull;

/**
 * A render of a whole page, through the page cache when useCache is set.
 */
public final class PageRenderRequest2 extends RenderRequest {
    public final boolean useCache;

    PageRenderRequest2(@NonNull Builder builder) {
        super(builder);
        useCache = builder.useCache;
    }

    public static final class Builder extends RenderRequest.Builder<Builder> {
        boolean useCache;

        public Builder(@NonNull InternalDocument document, int pageIndex) {
            super(document, pageIndex);
        }

        public PageRenderRequest2 build() {
            return new PageRenderRequest2(this);
        }
    }
}
