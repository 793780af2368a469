/*
 * Lays the document out as a row of pages, one viewport-wide slot per page, and adds horizontal
 * paging on top of the zoom and pan logic shared through PageLayoutBase. The constructor fills
 * pageOffsets with each slot's start, and getPageScrollOffset, getMaxScrollOffset,
 * getContentWidth, getPageAtOffset and flingBy all read it. getPageSpacing is 0, so every page
 * shares document scrollY 0. resetFling records whether the current page touches the viewport's
 * left or right edge. scrollBy and flingBy read those flags to choose between moving the document
 * scroll through pageScroller and panning the page inside its slot through flingScroller.
 */
package com.pspdfkit.framework;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.views.document.DocumentView;

public final class HorizontalPageLayout extends PageLayoutBase {

    /**
     * Start of each page's horizontal slot in document scroll coordinates, indexed by page; the
     * last entry is also the largest document scrollX.
     */
    private int[] pageOffsets;

    /**
     * Edge flags are refreshed only by resetFling. Each is set when that edge of the current page
     * is at or inside the viewport, so a further drag or fling in that direction turns pages
     * instead of panning.
     */
    private boolean atLeftEdge = false;
    private boolean atRightEdge = false;

    public HorizontalPageLayout(@NonNull DocumentView documentView,
                                int viewWidth, int viewHeight, float minZoom, float maxZoom,
                                int columnMargin, boolean fitToWindow) {
        super(documentView, viewWidth, viewHeight, minZoom, maxZoom, columnMargin, fitToWindow);

        final int pageCount = document.getPageCount();
        // Slot starts are fixed at construction from viewWidth and columnMargin, so they do not
        // follow later view resizes. With viewWidth 1000 and columnMargin 2, page 3 starts at 3006.
        // An empty document fails here on index 0.
        pageOffsets = new int[pageCount];
        pageOffsets[0] = 0;
        for (int i = 1; i < pageCount; i++) {
            pageOffsets[i] = pageOffsets[i - 1] + viewWidth + columnMargin;
        }

        // Runs only after pageOffsets is filled, because getPageLeft, which applyCurrentPage
        // calls, reads it.
        applyCurrentPage(currentPage);
    }

    @Override
    public final int getPageSpacing(@IntRange(from = 0) int pageIndex) {
        // Every page sits at document scrollY 0, so the base getPageTop adds only the vertical
        // centering offset.
        return 0;
    }

    @Override
    public final int getPageLeft(@IntRange(from = 0) int pageIndex) {
        int pageWidth = (int) (pageSizes.get(pageIndex).width * baseZoom);
        int offset = 0;

        // Pages left of the current one use baseZoom and are centered, or right-aligned with a
        // negative offset when wider than the view. Example: viewWidth 1000, a 1200-wide page in
        // slot 1002 gets offset -200 and left 802, so its right edge meets the slot end at 2002.
        // Later pages are centered or flush left.
        if (pageIndex < currentPage && currentPage != -1) {
            // pages before the current one
            if (viewWidth > pageWidth) {
                // center horizontally
                offset = (viewWidth - pageWidth) / 2;
            } else {
                // attach to right edge
                offset = viewWidth - pageWidth;
            }
        } else if (pageIndex == currentPage) {
            // attach relative to scroll position
            offset = offsetX;
        } else {
            // center horizontally
            offset = Math.max((viewWidth - pageWidth) / 2, 0);
        }

        return offset + pageOffsets[pageIndex];
    }

    @Override
    public final int getPageScrollOffset(@IntRange(from = 0) int pageIndex) {
        return pageOffsets[pageIndex];
    }

    @Override
    public final int getMinScrollOffset() {
        return 0;
    }

    @Override
    public final int getMaxScrollOffset() {
        return pageOffsets[document.getPageCount() - 1];
    }

    @Override
    public final int getContentWidth() {
        // With 3 pages, viewWidth 1000 and margin 2, the content is 1000 + 2004 = 3004 wide.
        return viewWidth + getMaxScrollOffset();
    }

    @Override
    public final int getContentHeight() {
        // Extra height is added only while the current page is zoomed, and equals its vertical pan
        // range; at baseZoom the content is exactly viewHeight.
        return viewHeight +
                (zoom != baseZoom ? getMaxScrollY() - getMinScrollY() : 0);
    }

    @Override
    public final int scrollStart() {
        return Math.max(documentView.getScrollX(), 0);
    }

    @Override
    public final int scrollBack() {
        return zoom != baseZoom ? -offsetY : 0;
    }

    @Override
    public final int getPageAtOffset(int x, int y) {
        // The page under the viewport's horizontal center is the one whose slot holds x +
        // viewWidth / 2. With viewWidth 1000 and margin 2, x 600 gives 1100, inside slot 1 [1002,
        // 2004). A center at or past the last slot start falls through to the last page.
        final int offset = x + viewWidth / 2;
        int page = currentPage;
        final int pageCount = pageOffsets.length;
        for (int i = 0; i < pageCount; i++) {
            if (i == pageCount - 1) {
                page = i;
            } else if (pageOffsets[i] <= offset && offset < pageOffsets[i + 1]) {
                return i;
            }
        }
        return page;
    }

    @Override
    public final boolean resetFling() {
        // The base call stops pageScroller and records the document scroll origin that flingBy
        // uses to find the starting page.
        super.resetFling();

        // finish all other scrolling first, so we can capture the state
        flingScroller.forceFinished(true);

        atLeftEdge = offsetX >= 0;
        // Example: viewWidth 1000, a 1500-wide zoomed page at offsetX -500 ends at 1000, so
        // atRightEdge is set and atLeftEdge is not.
        atRightEdge = (int) (pageSizes.get(currentPage).width * zoom) + offsetX <= viewWidth;

        return true;
    }

    @Override
    public final boolean scrollBy(int dx, int dy) {
        // Drags move the document scroll only when they push against an edge flag or the scroll
        // lies between slots, and only while centerPage would leave the page where it is. The
        // duration-0 startScroll reaches its end in one step, which isAnimating then applies to
        // the view.
        if ((((atRightEdge && dx > 0) ||
                (atLeftEdge && dx < 0)) ||
                !pageAligned) && isAtCenter()) {
            // align page on the side
            pageScroller.startScroll(documentView.getScrollX(), documentView.getScrollY(), dx, dy, 0);
        } else {
            // Otherwise the page pans inside its slot: offsets move opposite to the drag, and an
            // axis on which the zoomed page is smaller than the view is locked.
            int pageHeight = (int) (pageSizes.get(currentPage).height * zoom);
            int pageWidth = (int) (pageSizes.get(currentPage).width * zoom);

            if (pageHeight < viewHeight) {
                dy = 0;
            }
            if (pageWidth < viewWidth) {
                dx = 0;
            }
            flingScroller.startScroll(offsetX, offsetY, -dx, -dy, 0);
        }

        ViewUtils.invalidateOnAnimation(documentView);

        return true;
    }

    @Override
    public final boolean flingBy(int vx, int vy) {
        // No fling while a pinch is running; resetFling clears scaling.
        if (scaling) {
            return false;
        }

        if ((((atRightEdge && vx > 0) ||
                (atLeftEdge && vx < 0)) ||
                !pageAligned) && isAtCenter()) {
            final int pageCount = document.getPageCount();
            // Target is the page under the center when the gesture began, stepped by the fling's
            // sign and clamped. Example: starting on page 1 of 3 with vx > 0 gives page 2; from
            // scrollX 1300 to slot 2004 the scroll runs 704 px over 200 ms. vx 0 keeps the start
            // page.
            final int scrollPage = MathUtils.clamp(getPageAtOffset(startScrollX, startScrollY)
                    + (int) Math.signum(vx), 0, pageCount - 1);
            vx = pageOffsets[scrollPage] - documentView.getScrollX();
            pageScroller.startScroll(documentView.getScrollX(), documentView.getScrollY(), vx, 0, 200);
        } else {
            flingScroller.forceFinished(true);

            int pageHeight = (int) (pageSizes.get(currentPage).height * zoom);
            int pageWidth = (int) (pageSizes.get(currentPage).width * zoom);

            if (pageHeight < viewHeight) {
                vy = 0;
            }
            if (pageWidth < viewWidth) {
                vx = 0;
            }
            // The pan fling may overshoot the offset limits by 200 px each way; isAnimating clamps
            // the result unless freeScroll is set.
            flingScroller.fling(offsetX, offsetY, -vx, -vy,
                    getMinScrollX() - 200, getMaxScrollX() + 200,
                    getMinScrollY() - 200, getMaxScrollY() + 200);
        }

        ViewUtils.invalidateOnAnimation(documentView);

        return true;
    }
}
