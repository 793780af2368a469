package com.pspdfkit.framework;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for layouts that precompute the scaled size of every page.
 */
public abstract class PageSizeLayout extends PageScrollerBase {

    /**
     * If true pages are scaled to fit into the view, otherwise to fit its width.
     */
    protected boolean fitToWindow;

    /**
     * Sizes of the pages we are currently displaying.
     */
    protected List<Size> pageSizes;

    public PageSizeLayout(@NonNull DocumentView parent, int viewWidth, int viewHeight, float minZoom, float maxZoom, int columnMargin, boolean fitToWindow) {
        // Base zoom is fixed at 1.0, since page sizes below are prescaled to the view.
        super(parent, viewWidth, viewHeight, 1.0f, minZoom, maxZoom, columnMargin);

        this.fitToWindow = fitToWindow;

        // Pre-compute page sizes.
        int pageCount = document.getPageCount();
        pageSizes = new ArrayList<Size>(pageCount);
        for (int i = 0; i < pageCount; i++) {
            Size pageSize = document.getPageSize(i);
            float sx = pageSize.width;
            float sy = pageSize.height;
            // Fit to window uses the smaller of both scales, so the page fits both ways; otherwise
            // only the width fits. A 600x800 page in a 1200x1000 view gives 1.25 (750x1000) or 2.0
            // (1200x1600).
            float scale = fitToWindow ? Math.min(this.viewWidth / sx, this.viewHeight / sy) : (this.viewWidth / sx);
            pageSizes.add(new Size((int) (sx * scale), (int)(sy * scale)));
        }

    }

    @Override
    public final int getPairedPage(@IntRange(from = -1) int page) {
        // These layouts have no page pairs; -1 means no partner.
        return -1;
    }

}
