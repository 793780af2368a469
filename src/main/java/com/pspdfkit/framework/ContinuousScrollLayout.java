package com.pspdfkit.framework;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.views.document.DocumentView;

/**
 * Lays out pages in a continuous vertical column.
 */
public final class ContinuousScrollLayout extends PageScrollLayout {

    /**
     * Indicates whether the zoomed pages touch the top or bottom edge of the view.
     */
    private boolean atTopEdge = false, atBottomEdge = false;

    /**
     * Vertical scroll offset of each page:
     *
     * [0] = 0,
     * [1] = 0 if the first page is shown on the right, else [0] + viewHeight + columnMargin,
     * [n] = [n - 2]offset + viewHeight + columnMargin
     */
    private int[] pageOffsets;

    public ContinuousScrollLayout(@NonNull DocumentView parent, int viewWidth, int viewHeight, float minZoom, float maxZoom, int columnMargin,
            boolean pairPages, boolean coverFirst, boolean spacePairs) {
        super(parent, viewWidth, viewHeight, minZoom, maxZoom, columnMargin, pairPages, coverFirst, spacePairs);
        int pageCount = document.getPageCount();
        pageOffsets = new int[pageCount];
        if (pageCount > 0) {
            // Always rebuild our offset table.
            pageOffsets[0] = 0;
            if (pageCount > 1) {
                int startPage = 1;
                if (coverFirst) {
                    // Simulate faked first page.
                    pageOffsets[1] = 0;
                    startPage = 2;
                }
                for (int i = startPage; i < pageCount; i++) {
                    // Always use the even page of a pair as reference for recursion.
                    pageOffsets[i] = pageOffsets[Math.max(i - 2, 0)] + viewHeight + columnMargin;
                }
            }

            // Rebuilt page offset table, take care of current page.
            updateCurrentPage(currentPage);
        }
    }

    @Override
    public int getPageTop(@IntRange(from = 0) int page) {
        // Pages before the current page are offset by height - viewHeight so they stay close enough to it.
        final int height = getPairHeight(currentPage);
        final int leader = getPairLeader(currentPage);
        // Pairs above the current one are pulled up by the current pair's overflow past the view
        // height, so they stay adjacent to it.
        if (page < leader && leader != -1 && height > viewHeight) {
            return super.getPageTop(page) - (height - viewHeight);
        }

        return super.getPageTop(page);
    }

    @Override
    public int getPageSpacing(@IntRange(from = 0) int page) {
        return pageOffsets[page];
    }

    @Override
    public int getMinScrollOffset() {
        // The scroll range ends at the last page's row start. An empty document would index -1
        // here.
        return pageOffsets[document.getPageCount() - 1];
    }

    @Override
    public int getPageScrollOffset(@IntRange(from = 0) int page) {
        return 0;
    }

    @Override
    public int getMaxScrollOffset() {
        return 0;
    }

    @Override
    public int getPageAtOffset(int x, int y) {
        // Sampling at the view's vertical centre picks the page occupying the middle of the
        // screen.
        y += viewHeight / 2;

        int ret = currentPage;
        int numOffsets = pageOffsets.length;
        for (int i = 0; i < numOffsets; i++) {
            // Offsets past the last row start fall to the last page.
            if (i == numOffsets - 1) {
                ret = i;
            } else if (pageOffsets[i] <= y && y < pageOffsets[i + 1]) {
                ret = i;
                break;
            }
        }
        return getPairLeader(ret);
    }

    @Override
    public boolean resetFling() {
        super.resetFling();

        scroller.forceFinished(true);
        // Edge flags are taken at touch-down, so a drag beyond a zoomed pair's edge pans the
        // document instead.
        atTopEdge = scrollOffsetY >= 0;
        atBottomEdge = (int) (getPairHeight(currentPage) * zoomFactor) + scrollOffsetY <= viewHeight;

        return true;
    }

    @Override
    public boolean scrollBy(int x, int y) {
        final boolean atEdge = (atTopEdge && y < 0) || (atBottomEdge && y > 0);
        // Inside a zoomed pair, or while not centred, the drag moves the zoom offsets; at an edge
        // it scrolls the document.
        if (!atEdge && pageSettled || !isCentered()) {
            int width = (int) (getPairWidth(currentPage) * zoomFactor) + (isSinglePage(currentPage) ? 0 : pairSpacing);
            // Axes where the zoomed pair fits the view are locked.
            int dy = (int) (getPairHeight(currentPage) * zoomFactor) < viewHeight ? 0 : y;
            int dx = width < viewWidth ? 0 : x;
            scroller.startScroll(scrollOffsetX, scrollOffsetY, -dx, -dy, 0);
        } else {
            overScroller.startScroll(documentView.getScrollX(), documentView.getScrollY(), x, y, 0);
        }
        ViewUtils.invalidateOnAnimation(documentView);
        return true;
    }

    @Override
    public boolean flingBy(int x, int y) {
        if (isZooming) {
            return false;
        }
        final boolean atEdge = (atTopEdge && y < 0) || (atBottomEdge && y > 0);
        if (!atEdge && pageSettled || !isCentered()) {
            scroller.forceFinished(true);

            int width = (int) (getPairWidth(currentPage) * zoomFactor) + (isSinglePage(currentPage) ? 0 : pairSpacing);
            int dy = (int) (getPairHeight(currentPage) * zoomFactor) < viewHeight ? 0 : y;
            int dx = width < viewWidth ? 0 : x;
            // The fling may overshoot the zoom bounds by 200 px; alignment brings it back
            // afterwards.
            scroller.fling(scrollOffsetX, scrollOffsetY, -dx, -dy,
                    getMinScrollX() - 200,
                    getMaxScrollX() + 200,
                    getMinScrollY() - 200,
                    getMaxScrollY() + 200);
        } else {
            // Scroll by a page pair.
            int pageCount = document.getPageCount();
            int pageApprox = getPageAtOffset(startScrollX, startScrollY);

            // Move by two pages since pages are laid out in pairs.
            pageApprox += 2 * (int) Math.signum(y);

            // Clamp to number of pages and lookup exact y-offset.
            pageApprox = MathUtils.clamp(pageApprox, 0, pageCount - 1);
            int scrollBy = pageOffsets[pageApprox] - documentView.getScrollY();
            // Vertical only; the dx argument is zero so the current x position is kept.
            overScroller.startScroll(documentView.getScrollX(), documentView.getScrollY(), 0, scrollBy, 200);
        }
        ViewUtils.invalidateOnAnimation(documentView);
        return true;
    }

    @Override
    public int getContentWidth() {
        int width = viewWidth;
        if (zoomFactor != baseZoom) {
            // Some documents might be zoomed on the horizontal axis.
            width += getMaxScrollX() - getMinScrollX();
        }
        return width;
    }

    @Override
    public int getContentHeight() {
        return viewHeight + getMinScrollOffset();
    }

    @Override
    public int scrollStart() {
        int shiftX = 0;
        if (zoomFactor != baseZoom) {
            // Some documents might be zoomed on the horizontal axis. Scroll them using a fixed left offset.
            shiftX = -scrollOffsetX;
        }
        return shiftX;
    }

    @Override
    public int scrollBack() {
        // Negative scroll, such as during overscroll, reports as 0.
        return Math.max(documentView.getScrollY(), 0);
    }
}
