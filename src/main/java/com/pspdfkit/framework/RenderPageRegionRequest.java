package com.pspdfkit.framework;

import android.support.annotation.NonNull;

/**
 * A render of a region of a page into the bitmap: the page is scaled to regionWidth x
 * regionHeight pixels and its part from (regionX, regionY) fills the bitmap.
 */
public final class RenderPageRegionRequest extends RenderRequest {
    /**
     * For example, a page scaled to 2000x3000 with region (500, 1000) and a 500x500 bitmap shows x
     * 500 to 1000 and y 1000 to 1500.
     */
    public final int regionX;
    public final int regionY;
    public final int regionWidth;
    public final int regionHeight;

    RenderPageRegionRequest(@NonNull Builder builder) {
        super(builder);
        regionX = builder.regionX;
        regionY = builder.regionY;
        regionWidth = builder.regionWidth;
        regionHeight = builder.regionHeight;
    }

    public static final class Builder extends RenderRequest.Builder<Builder> {
        /**
         * All zero until setRegion is called.
         */
        int regionX;
        int regionY;
        int regionWidth;
        int regionHeight;

        public Builder(@NonNull InternalDocument document, int pageIndex) {
            super(document, pageIndex);
        }

        public Builder setRegion(int x, int y, int width, int height) {
            regionX = x;
            regionY = y;
            regionWidth = width;
            regionHeight = height;
            return this;
        }

        public RenderPageRegionRequest build() {
            return new RenderPageRegionRequest(this);
        }
    }
}
