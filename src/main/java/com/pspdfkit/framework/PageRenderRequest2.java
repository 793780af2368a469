package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;

import java.util.ArrayList;
import java.util.List;

/**
 * A render of a whole page, through the page cache when useCache is set.
 */
public final class PageRenderRequest2 extends RenderRequest {
    /**
     * Defaults to false, so a request renders without the page cache unless this is set.
     */
    public final boolean useCache;
    /** Rotation asked for, in degrees; pages are rendered with their own rotation (thumbnails ask for 0). */
    @Nullable public final Integer rotation;
    /** Annotations left out of the render (those being edited, which their own views show). */
    @NonNull public final List<Annotation> excludedAnnotations;

    PageRenderRequest2(@NonNull Builder builder) {
        super(builder);
        useCache = builder.useCache;
        rotation = builder.rotation;
        // The list is stored as handed over, not copied, so later changes to it reach this
        // request.
        excludedAnnotations = builder.excludedAnnotations;
    }

    public static final class Builder extends RenderRequest.Builder<Builder> {
        boolean useCache;
        /**
         * Null when no rotation is asked for.
         */
        @Nullable Integer rotation;
        /**
         * Starts empty, so nothing is left out unless a list is set.
         */
        @NonNull List<Annotation> excludedAnnotations = new ArrayList<>();

        public Builder(@NonNull InternalDocument document, int pageIndex) {
            super(document, pageIndex);
        }

        public Builder setRotation(@Nullable Integer rotation) {
            this.rotation = rotation;
            return this;
        }

        public Builder setUseCache(boolean useCache) {
            this.useCache = useCache;
            return this;
        }

        public Builder setExcludedAnnotations(@NonNull List<Annotation> excludedAnnotations) {
            this.excludedAnnotations = excludedAnnotations;
            return this;
        }

        public PageRenderRequest2 build() {
            return new PageRenderRequest2(this);
        }
    }
}
