package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The pool of bitmaps that page renders draw into (ServiceLocator keeps it in its analyticsState
 * field and hands it out as the bitmap pool). Bitmaps given back are reused for renders of the same
 * size.
 */
public final class AnalyticsState {
    /** The most bitmaps kept for reuse. */
    private static final int MAX_POOLED = 8;

    /**
     * Kept in age order: the oldest bitmap given back is at index 0.
     */
    private final List<Bitmap> pool = new ArrayList<>();

    /** A mutable ARGB bitmap of the size, from the pool if one is there. */
    @NonNull
    public synchronized Bitmap obtainBitmap(int width, int height) {
        for (Iterator<Bitmap> it = pool.iterator(); it.hasNext(); ) {
            Bitmap bitmap = it.next();
            // Only an exact width and height match is reused. The bitmap is removed so it is not
            // handed out twice, and it still holds its old pixels.
            if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
                it.remove();
                return bitmap;
            }
        }
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /** Gives the bitmap back for reuse; the oldest pooled one is dropped when the pool is full. */
    public synchronized void recycleBitmap(@Nullable Bitmap bitmap) {
        // A recycled or immutable bitmap cannot be drawn into, and one already pooled would be
        // handed out twice.
        if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable() || pool.contains(bitmap)) {
            return;
        }
        pool.add(bitmap);
        // Example: with 8 pooled, adding a ninth drops the one at index 0, leaving 8.
        if (pool.size() > MAX_POOLED) {
            pool.remove(0);
        }
    }
}
