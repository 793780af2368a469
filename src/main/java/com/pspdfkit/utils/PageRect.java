package com.pspdfkit.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.annotation.NonNull;

/**
 * A rect on a page, kept in PDF coordinates and in the coordinates of the page's view.
 */
public final class PageRect {
    @NonNull private final RectF pageRect;
    @NonNull private final RectF screenRect = new RectF();

    public PageRect() {
        this(new RectF());
    }

    public PageRect(@NonNull RectF pdfRect) {
        this.pageRect = new RectF(pdfRect);
    }

    /** The rect in PDF coordinates. */
    @NonNull
    public RectF getPageRect() {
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
}
