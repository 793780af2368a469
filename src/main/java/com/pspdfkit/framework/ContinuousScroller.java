/*
 * Lays pages out as a horizontal strip of one-view-wide slots, with one slot per page or page
 * pair. It turns drags and flings either into panning inside the zoomed current pair or into
 * moving along the strip. The constructor fills pageOffsets, which the offset queries, the page
 * lookup and the snapping fling all read. resetFling records whether the current pair sits at its
 * start or end edge, and scrollBy and flingBy use those flags to pick between the inherited
 * scroller and overScroller.
 */
package com.pspdfkit.framework;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.views.document.DocumentView;

public final class ContinuousScroller extends PageScrollLayout {
    /**
     * Only resetFling sets these flags. Once an edge is reached, a further push past it moves the
     * strip instead of panning.
     */
    private boolean atEndEdge = false;
    private boolean atStartEdge = false;
    /**
     * Horizontal scroll offset per page index. Each page of a pair holds the same value as its
     * partner.
     */
    private int[] pageOffsets;

    public ContinuousScroller(@NonNull DocumentView documentView, int viewWidth, int viewHeight, float minZoom, float maxZoom, int columnMargin, boolean pairPages, boolean coverFirst, boolean spacePairs) {
        super(documentView, viewWidth, viewHeight, minZoom, maxZoom, columnMargin, pairPages, coverFirst, spacePairs);
        int pageCount = this.document.getPageCount();
        this.pageOffsets = new int[pageCount];
        // For an empty document the array stays empty and setCurrentPage is not called.
        if (pageCount > 0) {
            this.pageOffsets[0] = 0;
            if (pageCount > 1) {
                int i5 = 1;
                // With coverFirst, pages 0 and 1 share offset 0 and pairing starts at index 2.
                if (coverFirst) {
                    this.pageOffsets[1] = 0;
                    i5 = 2;
                }
                while (i5 < pageCount) {
                    // Both pages of a pair get the offset of the page two before plus one view
                    // width plus columnMargin, so pairs advance one screen at a time: offsets 0, 0, 1100,
                    // 1100 for a 1080 px view and 20 px gap.
                    this.pageOffsets[i5] = this.pageOffsets[Math.max(i5 - 2, 0)] + (viewWidth + columnMargin);
                    i5++;
                }
            }
            setCurrentPage(this.currentPage);
        }
    }

    @Override
    public final int getPageScrollOffset(@IntRange(from = 0) int i) {
        return this.pageOffsets[i];
    }

    @Override
    public final int getMinScrollOffset() {
        return 0;
    }

    @Override
    public final int getMaxScrollOffset() {
        return this.pageOffsets[this.document.getPageCount() - 1];
    }

    /**
     * Adds half a view width so that the slot under the view centre wins. Returns the pair leader
     * of the first page whose range [offset, next offset) holds that point, falling back to the
     * last page. The second argument is ignored. Example with offsets 0, 0, 1100, 1100 and a 1080
     * px view: offset 600 becomes 1140, no range matches, page 3 is picked, and its leader 2 is
     * returned.
     */
    @Override
    public final int getPageAtOffset(int i, int i2) {
        i += this.viewWidth / 2;
        i2 = this.currentPage;
        int length = this.pageOffsets.length;
        for (int i3 = 0; i3 < length; i3++) {
            int i4 = length - 1;
            if (i3 == i4) {
                i2 = i3;
            } else if (this.pageOffsets[i3] <= i && i < this.pageOffsets[i3 + 1]) {
                i2 = i3;
                break;
            }
        }
        return getPairLeader(i2);
    }

    @Override
    public final int getPageSpacing(@IntRange(from = 0) int i) {
        return 0;
    }

    /**
     * Stops the scroller and recomputes the edge flags from the zoomed width of the current pair,
     * adding pairSpacing for two pages. A 1000 px pair at zoom 2 with 8 px spacing is 2008 wide,
     * so in a 1080 px view it reaches its end edge at scrollOffsetX -928 or less.
     */
    @Override
    public final boolean resetFling() {
        super.resetFling();
        this.scroller.forceFinished(true);
        boolean z = false;
        this.atStartEdge = this.scrollOffsetX >= 0;
        int i = (int) (((float) getPairWidth(this.currentPage)) * this.zoomFactor) + (isSinglePage(this.currentPage) ? 0 : this.pairSpacing);
        if (i + this.scrollOffsetX <= this.viewWidth) {
            z = true;
        }
        this.atEndEdge = z;
        return true;
    }

    @Override
    public final boolean scrollBy(int i, int i2) {
        boolean z = true;
        // Overshoot means a negative x delta at the start edge or a positive one at the end edge.
        if ((!this.atStartEdge || i >= 0) && (!this.atEndEdge || i <= 0)) {
            z = false;
        }
        if ((!z && this.pageSettled) || !isCentered()) {
            // An axis on which the zoomed pair is smaller than the view has nothing to pan, so its
            // delta is dropped.
            if ((((int) (((float) getPairWidth(this.currentPage)) * this.zoomFactor)) + (isSinglePage(this.currentPage) ? 0 : this.pairSpacing) < this.viewWidth)) {
                i = 0;
            }
            if ((((int) (((float) getPairHeight(this.currentPage)) * this.zoomFactor)) < this.viewHeight ? 1 : 0) != 0) {
                i2 = 0;
            }
            this.scroller.startScroll(this.scrollOffsetX, this.scrollOffsetY, -i, -i2, 0);
        } else {
            // Otherwise the delta scrolls the document view itself at once, along the strip.
            this.overScroller.startScroll(this.documentView.getScrollX(), this.documentView.getScrollY(), i, i2, 0);
        }
        ViewUtils.invalidateOnAnimation(this.documentView);
        return true;
    }

    /**
     * Ignored while zooming.
     */
    @Override
    public final boolean flingBy(int i, int i2) {
        if (this.isZooming) {
            return false;
        }
        boolean z = true;
        if ((!this.atStartEdge || i >= 0) && (!this.atEndEdge || i <= 0)) {
            z = false;
        }
        if ((!z && this.pageSettled) || !isCentered()) {
            this.scroller.forceFinished(true);
            if ((((int) (((float) getPairWidth(this.currentPage)) * this.zoomFactor)) + (isSinglePage(this.currentPage) ? 0 : this.pairSpacing) < this.viewWidth)) {
                i = 0;
            }
            if ((((int) (((float) getPairHeight(this.currentPage)) * this.zoomFactor)) < this.viewHeight ? 1 : 0) != 0) {
                i2 = 0;
            }
            // Allows the fling to run up to 200 px past each scroll bound.
            this.scroller.fling(this.scrollOffsetX, this.scrollOffsetY, -i, -i2, getMinScrollX() - 200, getMaxScrollX() + 200, getMinScrollY() - 200, getMaxScrollY() + 200);
        } else {
            // Targets the page two ahead of or behind the one shown when the gesture began, chosen
            // by the sign of the x velocity. From page 2, a positive fling targets page 4, clamped
            // to the last page, and zero velocity snaps back. Only x moves, over 200 ms.
            i2 = MathUtils.clamp(getPageAtOffset(this.startScrollX, this.startScrollY) + (((int) Math.signum((float) i)) * 2), 0, this.document.getPageCount() - 1);
            this.overScroller.startScroll(this.documentView.getScrollX(), this.documentView.getScrollY(), this.pageOffsets[i2] - this.documentView.getScrollX(), 0, 200);
        }
        ViewUtils.invalidateOnAnimation(this.documentView);
        return true;
    }

    /**
     * Adds one view width so that the last slot, which starts at the largest offset, fits
     * entirely.
     */
    @Override
    public final int getContentWidth() {
        return this.viewWidth + getMaxScrollOffset();
    }

    /**
     * The vertical range counts only while the zoom differs from baseZoom.
     */
    @Override
    public final int getContentHeight() {
        return this.viewHeight + (this.zoomFactor != this.baseZoom ? getMaxScrollY() - getMinScrollY() : 0);
    }

    @Override
    public final int scrollStart() {
        return Math.max(this.documentView.getScrollX(), 0);
    }

    @Override
    public final int scrollBack() {
        return this.zoomFactor != this.baseZoom ? -this.scrollOffsetY : 0;
    }
}
