package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

/**
 * The image an image stamp shows, with its size in pixels.
 */
public final class StampContent {
    public final int width;
    public final int height;
    @NonNull public final Bitmap stamp;

    public StampContent(@NonNull Bitmap stamp) {
        this.stamp = stamp;
        // Width and height are read once here and do not follow later changes to the bitmap.
        this.width = stamp.getWidth();
        this.height = stamp.getHeight();
    }
}
