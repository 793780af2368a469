/*
 * Stacks the document's pages in a column of viewport-high slots and adds vertical paging on top
 * of PageLayoutBase's zoom and pan logic. The constructor fills pageOffsets, which getPageSpacing,
 * getMinScrollOffset, getContentHeight, getPageAtOffset and flingBy read. getPageScrollOffset and
 * getMaxScrollOffset are 0, so every page shares document scrollX 0 and the base getPageLeft
 * places pages horizontally. resetFling records whether the current page touches the top or bottom
 * of the viewport, and scrollBy and flingBy use those flags to choose between pageScroller and
 * flingScroller.
 */
package com.pspdfkit.framework;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.views.document.DocumentView;

public final class VerticalPageLayout extends PageLayoutBase {

    /**
     * Start of each page's vertical slot in document scroll coordinates; base methods reach it
     * through getPageSpacing.
     */
    private int[] pageOffsets;
    /**
     * Edge flags are refreshed only by resetFling and set when that edge of the current page is at
     * or inside the viewport.
     */
    private boolean atTopEdge;
    private boolean atBottomEdge = false;

    public VerticalPageLayout(@NonNull DocumentView documentView,
                              int viewWidth, int viewHeight, float minZoom, float maxZoom,
                              int columnMargin, boolean fitToWindow) {
        super(documentView, viewWidth, viewHeight, minZoom, maxZoom, columnMargin, fitToWindow);

        final int pageCount = document.getPageCount();
        // Slot starts are fixed at construction from viewHeight and columnMargin. With viewHeight
        // 800 and columnMargin 2, page 2 starts at 1604. An empty document fails on index 0.
        pageOffsets = new int[pageCount];
        pageOffsets[0] = 0;
        for (int i = 1; i < pageCount; i++) {
            pageOffsets[i] = pageOffsets[i - 1] + viewHeight + columnMargin;
        }

        // Runs only after pageOffsets is filled, because getPageTop reads it.
        applyCurrentPage(currentPage);
    }

    @Override
    public final int getPageSpacing(@IntRange(from = 0) int pageIndex) {
        return pageOffsets[pageIndex];
    }

    @Override
    public final int getPageTop(@IntRange(from = 0) int pageIndex) {
        int pageHeight = (int) (pageSizes.get(pageIndex).height * baseZoom);
        int offset = 0;

        // Pages above the current one use baseZoom and are centered, or bottom-aligned when taller
        // than the view. Example: viewHeight 800, a 1000-high page in slot 802 gets offset -200
        // and top 602, so its bottom meets the slot end at 1602.
        if (pageIndex < currentPage && currentPage != -1) {
            // pages above the current one
            if (viewHeight > pageHeight) {
                // center vertically
                offset = (viewHeight - pageHeight) / 2;
            } else {
                // attach to bottom edge
                offset = viewHeight - pageHeight;
            }
        } else if (pageIndex == currentPage) {
            // attach relative to scroll position
            offset = offsetY;
        } else {
            // center vertically
            offset = Math.max((viewHeight - pageHeight) / 2, 0);
        }

        return offset + pageOffsets[pageIndex];
    }

    @Override
    public final int scrollStart() {
        return zoom != baseZoom ? -offsetX : 0;
    }

    @Override
    public final int scrollBack() {
        return Math.max(documentView.getScrollY(), 0);
    }

    @Override
    public final int getPageScrollOffset(@IntRange(from = 0) int pageIndex) {
        return 0;
    }

    @Override
    public final int getMaxScrollOffset() {
        // The base class bounds document scrollX by this value, so 0 pins it; getMinScrollOffset,
        // the last slot start, is the vertical limit.
        return 0;
    }

    @Override
    public final int getMinScrollOffset() {
        final int pageCount = document.getPageCount();
        return pageOffsets[pageCount - 1];
    }

    @Override
    public final int getContentWidth() {
        // Extra width is added only while the current page is zoomed, and equals its horizontal
        // pan range.
        return viewWidth + (zoom != baseZoom ? getMaxScrollX() - getMinScrollX() : 0);
    }

    @Override
    public final int getContentHeight() {
        return viewHeight + getMinScrollOffset();
    }

    @Override
    public final int getPageAtOffset(int x, int y) {
        // The page under the viewport's vertical center: with slots 0, 802 and 1604, y 500 gives
        // 900, which is page 1. A center at or past the last slot start gives the last page.
        final int offset = y + viewHeight / 2;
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
        super.resetFling();

        // finish all other scrolling first, so we can capture the state
        flingScroller.forceFinished(true);

        // Example: viewHeight 800, a 1200-high zoomed page at offsetY -400 ends at 800, so
        // atBottomEdge is set and atTopEdge is not.
        atTopEdge = offsetY >= 0;
        atBottomEdge = (int) (pageSizes.get(currentPage).height * zoom) + offsetY <= viewHeight;

        return true;
    }

    @Override
    public final boolean scrollBy(int dx, int dy) {
        // Drags move the document scroll only when they push against an edge flag or the scroll
        // lies between slots, and only while centerPage would leave the page in place.
        if ((((atBottomEdge && dy > 0) ||
                (atTopEdge && dy < 0)) ||
                !pageAligned) && isAtCenter()) {
            // align page on the side
            pageScroller.startScroll(documentView.getScrollX(), documentView.getScrollY(), dx, dy, 0);
        } else {
            // Otherwise the page pans inside its slot, and an axis on which it is smaller than the
            // view is locked.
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
        // No fling while a pinch is running.
        if (scaling) {
            return false;
        }

        if ((((atBottomEdge && vy > 0) ||
                (atTopEdge && vy < 0)) ||
                !pageAligned) && isAtCenter()) {
            final int pageCount = document.getPageCount();
            // Example: from page 0, vy > 0 targets page 1; from scrollY 300 to slot 802 the scroll
            // runs 502 px over 200 ms, with x unchanged.
            final int scrollPage = MathUtils.clamp(getPageAtOffset(startScrollX, startScrollY)
                    + (int) Math.signum(vy), 0, pageCount - 1);
            vy = pageOffsets[scrollPage] - documentView.getScrollY();
            pageScroller.startScroll(documentView.getScrollX(), documentView.getScrollY(), 0, vy, 200);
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
            // it unless freeScroll is set.
            flingScroller.fling(offsetX, offsetY, -vx, -vy,
                    getMinScrollX() - 200, getMaxScrollX() + 200,
                    getMinScrollY() - 200, getMaxScrollY() + 200);
        }

        ViewUtils.invalidateOnAnimation(documentView);

        return true;
    }
}
