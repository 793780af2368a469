/*
 * Assigns each page a side, standing alone or forming the left or right half of a facing pair, and
 * pre-scales each page to the view. The constructor fills pageSizes in two passes. First, a single
 * page fits the view width, and a paired page fits half the width less pairSpacing, also bounded
 * by the view height when pairPages is set. Second, the shorter page of a pair that fits side by
 * side is widened. The side and pair helpers map indices across a pair, and the width, height and
 * dominant-page helpers combine pageSizes entries for that pair.
 */
package com.pspdfkit.framework;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.List;

public abstract class FacingPagesScroller extends PageScrollerBase {
    protected final boolean coverFirst;
    protected final int pairSpacing;
    protected final boolean pairPages;
    /**
     * Per-page size in view pixels at zoom 1. The first pass truncates both dimensions to whole
     * pixels.
     */
    protected List<Size> pageSizes;

    /**
     * Int constants for the three sides. values returns a copy so callers cannot alter VALUES.
     */
    public static final class PageSide {
        public static final int LEFT = 1;
        public static final int RIGHT = 2;
        public static final int SINGLE = 3;
        private static final int[] VALUES = {LEFT, RIGHT, SINGLE};

        public static int[] values() {
            return VALUES.clone();
        }
    }

    public FacingPagesScroller(@NonNull DocumentView documentView, int viewWidth, int viewHeight, float minZoom, float maxZoom, int columnMargin, boolean pairPages, boolean coverFirst, boolean spacePairs) {
        super(documentView, viewWidth, viewHeight, 1.0f, minZoom, maxZoom, columnMargin);
        this.pairPages = pairPages;
        this.coverFirst = coverFirst;
        // Pages in a pair sit 8 dp apart when spacePairs is set, otherwise they touch.
        this.pairSpacing = spacePairs ? ViewUtils.dpToPx(documentView.getContext(), 8) : 0;
        int pageCount = this.document.getPageCount();
        this.pageSizes = new ArrayList<>(pageCount);
        for (int i4 = 0; i4 < pageCount; i4++) {
            Size pageSize = this.document.getPageSize(i4);
            float f3 = pageSize.width;
            float f4 = pageSize.height;
            float f5;
            if (getPageSide(i4) == PageSide.SINGLE) {
                f5 = (float) this.viewWidth;
            } else {
                f5 = (float) ((this.viewWidth - this.pairSpacing) / 2);
            }
            // Example: a 612x792 paired page in a 1080x1920 view with no spacing gets scale
            // min(540/612, 1920/792) ≈ 0.882, which gives 540x698.
            f5 = this.pairPages ? Math.min(f5 / f3, ((float) this.viewHeight) / f4) : f5 / f3;
            this.pageSizes.add(new Size((float) ((int) (f3 * f5)), (float) ((int) (f4 * f5))));
        }
        if (this.pairPages) {
            int size = this.pageSizes.size();
            for (int i4 = 0; i4 < size; i4++) {
                boolean z4 = true;
                if (getPageSide(i4) == PageSide.RIGHT) {
                    int i5 = i4 - 1;
                    Size size2 = this.pageSizes.get(i5);
                    Size size3 = this.pageSizes.get(i4);
                    // True when the pair already fills or exceeds the view width. Such pairs keep
                    // their sizes.
                    boolean z5 = size2.width + size3.width + ((float) this.pairSpacing) >= ((float) this.viewWidth);
                    if (size2.height != size3.height) {
                        z4 = false;
                    }
                    // Resizes the shorter page of a pair that fits side by side but has differing heights.
                    if (!z5 && !z4) {
                        int resizedPage;
                        int otherPage;
                        if (size2.height > size3.height) {
                            resizedPage = i4;
                            otherPage = i5;
                        } else {
                            resizedPage = i5;
                            otherPage = i4;
                        }
                        // Extra width is half the available width minus the other page's width.
                        // The resized page keeps its aspect ratio, so its height grows by the same
                        // ratio.
                        int i6 = (int) (((float) ((this.viewWidth - this.pairSpacing) / 2)) - this.pageSizes.get(otherPage).width);
                        Size size4 = this.pageSizes.get(resizedPage);
                        float f6 = size4.height / size4.width;
                        float f7 = size4.width + ((float) i6);
                        this.pageSizes.set(resizedPage, new Size(f7, f6 * f7));
                    }
                }
            }
        }
    }

    /**
     * Without coverFirst, page 0 stands alone, odd pages are left and even pages are right. With
     * coverFirst, even pages are left and odd pages are right. A last page that would be left has
     * no partner and becomes single. For example, 4 pages without coverFirst give single, left,
     * right, single.
     */
    @NonNull
    protected final int getPageSide(int i) {
        boolean z = false;
        int i2 = PageSide.RIGHT;
        if (i % 2 == (!this.coverFirst ? 1 : 0)) {
            i2 = PageSide.LEFT;
        }
        if (i == 0 && !this.coverFirst) {
            z = true;
        }
        if (i == this.documentView.getPageCount() - 1 && i2 == PageSide.LEFT) {
            z = true;
        }
        return z ? PageSide.SINGLE : i2;
    }

    /**
     * The left page of a pair, or the page itself when it is single or left.
     */
    protected final int getPairLeader(int i) {
        return getPageSide(i) == PageSide.RIGHT ? i - 1 : i;
    }

    /**
     * Returns -1 for -1 and for a single page.
     */
    @Override
    @IntRange(from = -1)
    public final int getPairedPage(@IntRange(from = -1) int i) {
        if (i != -1) {
            if (getPageSide(i) == PageSide.LEFT) {
                return i + 1;
            }
            if (getPageSide(i) == PageSide.RIGHT) {
                return i - 1;
            }
        }
        return -1;
    }

    /**
     * Sums both page widths. pairSpacing is not included, so callers add it themselves.
     */
    protected final int getPairWidth(int i) {
        int pairLeader = getPairLeader(i);
        int pairedPage = getPairedPage(pairLeader);
        if (pairedPage != -1) {
            return (int) (this.pageSizes.get(pairLeader).width + this.pageSizes.get(pairedPage).width);
        }
        return (int) this.pageSizes.get(pairLeader).width;
    }

    /**
     * A pair is as tall as its taller page.
     */
    protected final int getPairHeight(int i) {
        int pairLeader = getPairLeader(i);
        int pairedPage = getPairedPage(pairLeader);
        if (pairedPage != -1) {
            return (int) Math.max(this.pageSizes.get(pairLeader).height, this.pageSizes.get(pairedPage).height);
        }
        return (int) this.pageSizes.get(pairLeader).height;
    }

    /**
     * Picks the taller page by the subclass's getPageHeight, not by pageSizes. Ties go to the
     * leader.
     */
    protected final int getDominantPage(int i) {
        int pairLeader = getPairLeader(i);
        int pairedPage = getPairedPage(pairLeader);
        if (pairedPage == -1) {
            return pairLeader;
        }
        return getPageHeight(pairLeader) >= getPageHeight(pairedPage) ? pairLeader : pairedPage;
    }

    protected final boolean isSinglePage(int i) {
        return getPairedPage(i) == -1;
    }
}
