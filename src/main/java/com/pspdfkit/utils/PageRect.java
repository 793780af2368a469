package com.pspdfkit.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.annotation.NonNull;

/**
 * A rect on a page, kept in PDF coordinates and in the coordinates of the page's view.
 */
public final class PageRect implements Comparable<PageRect> {
    @NonNull private final RectF pageRect;
    /**
     * Derived from pageRect only in updateScreenRect; after set() it stays stale until that is
     * called again.
     */
    @NonNull private final RectF screenRect = new RectF();

    public PageRect() {
        this(new RectF());
    }

    public PageRect(@NonNull RectF pdfRect) {
        // Copies the argument, so later changes to the caller's rect don't move this one.
        this.pageRect = new RectF(pdfRect);
    }

    /** The rect in PDF coordinates. */
    @NonNull
    public RectF getPageRect() {
        // The live rect, not a copy; changing it also leaves the screen rect stale until
        // updateScreenRect.
        return pageRect;
    }

    public void set(@NonNull RectF pdfRect) {
        pageRect.set(pdfRect);
    }

    public void set(float left, float top, float right, float bottom) {
        pageRect.set(left, top, right, bottom);
    }

    /** Maps the PDF rect to the screen rect with the PDF-to-view matrix. */
    public void updateScreenRect(@NonNull Matrix pdfToViewMatrix) {
        pdfToViewMatrix.mapRect(screenRect, pageRect);
    }

    /** The rect in view coordinates, as of the last {@link #updateScreenRect}. */
    @NonNull
    public RectF getScreenRect() {
        return screenRect;
    }

    /**
     * Reading order: rects higher on the page (their top edge, in PDF coordinates) first, rects at
     * the same height from left to right.
     */
    @Override
    public int compareTo(@NonNull PageRect other) {
        // PDF y grows upward and a rect may have top and bottom either way round, so the larger is
        // the top edge. A rect spanning 100 to 700 sorts before one spanning 200 to 500, as 700 >
        // 500.
        final float top = Math.max(pageRect.top, pageRect.bottom);
        final float otherTop = Math.max(other.pageRect.top, other.pageRect.bottom);
        if (top != otherTop) {
            // Arguments swapped so that the higher top comes first.
            return Float.compare(otherTop, top);
        }
        return Float.compare(Math.min(pageRect.left, pageRect.right), Math.min(other.pageRect.left, other.pageRect.right));
    }
}
