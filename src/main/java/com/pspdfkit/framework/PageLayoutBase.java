/*
 * Shared paging and zoom logic for layouts in which only the current page is scaled by zoom, while
 * every other page stays at baseZoom. Two scrollers drive it. pageScroller moves the document
 * view's scroll between page slots, whose positions subclasses give through getPageScrollOffset
 * (x) and getPageSpacing (y). flingScroller moves offsetX and offsetY, the current page's position
 * inside the viewport. Each isAnimating call advances both scrollers, switches currentPage once
 * the scroll rests on another slot, and relays out the page. zoomAtPoint, animateZoomAtPoint,
 * setZoom and canScroll change zoom or start PageAnimator zooms, and applyCurrentPage resets the
 * offsets whenever the page changes.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.OverScroller;
import android.widget.Scroller;

import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.utils.Size;

abstract class PageLayoutBase extends PageSizeLayout {

    /**
     * Page that was current before the latest switch; applyCurrentPage re-measures it at baseZoom
     * and then moves it to the new page.
     */
    private int lastPage = 0;
    int currentPage = 0;

    /**
     * Whether the document scroll sits exactly on the slot of the page under the viewport center,
     * as last set by isAnimating or setScrollEnabled. While it is false, canScroll refuses and
     * scrollBy and flingBy move the document scroll.
     */
    boolean pageAligned = true;
    /**
     * Current page's top-left inside its slot, in view pixels. It is negative when the zoomed page
     * overhangs the left or top, and it is clamped to getMin/MaxScrollX/Y in isAnimating unless
     * freeScroll is set.
     */
    int offsetX;
    int offsetY;
    /**
     * Scale of the current page only; applyCurrentPage resets it to baseZoom and
     * animateZoomAtPoint keeps it within [minZoom, maxZoom].
     */
    float zoom;
    /**
     * True from zoomAtPoint until resetFling.
     */
    boolean scaling;
    /**
     * Set by zoomAtPoint when the scroll is page-aligned; cleared by setZoom, or by setZoomed once
     * the animator is finished. While set, isAnimating leaves fling offsets unclamped and isZoomed
     * reports true.
     */
    private boolean freeScroll = false;
    OverScroller pageScroller;
    Scroller flingScroller;
    /**
     * Document scroll captured in resetFling; flingBy uses it to find the page the gesture started
     * on.
     */
    int startScrollX;
    int startScrollY;
    /**
     * Pinch focus in page coordinates at the start and during the pinch; their difference, turned
     * back into view pixels, is the shift applied to the offsets.
     */
    private final PointF focusStart = new PointF();
    private final PointF focusCurrent = new PointF();
    private final Matrix matrix = new Matrix();
    private PageAnimator animator;

    /**
     * Create a new page layout.
     */
    PageLayoutBase(@NonNull DocumentView documentView,
                   int viewWidth, int viewHeight, float minZoom, float maxZoom,
                   int columnMargin, boolean fitToWindow) {
        super(documentView, viewWidth, viewHeight, minZoom, maxZoom, columnMargin, fitToWindow);

        final Context context = documentView.getContext();
        pageScroller = new OverScroller(context, new LinearInterpolator());
        flingScroller = new Scroller(context, new LinearInterpolator());
        animator = new PageAnimator(documentView, this);

        // Centers the current page at scale 1, e.g. viewWidth 1000 and page width 612 give offsetX
        // 194. applyCurrentPage, called by both subclass constructors, keeps these values because
        // the page index does not change there.
        offsetX = (int) Math.max(
                (viewWidth - pageSizes.get(currentPage).width * 1) / 2.0f, 0.0f);
        offsetY = (int) Math.max(
                (viewHeight - pageSizes.get(currentPage).height * 1) / 2.0f, 0.0f);
    }

    @Override
    public void layoutPageSized(@NonNull PageLayout pageLayout,
                                int widthSpecMode, int heightSpecMode) {
        final PageLayout.State state = pageLayout.getState();
        final int pageIndex = state.pageIndex;
        // Current page measures at zoom and others at baseZoom; callers choose the MeasureSpec
        // modes.
        final int pageWidth = getPageWidth(pageIndex);
        final int pageHeight = getPageHeight(pageIndex);

        pageLayout.measure(
                View.MeasureSpec.makeMeasureSpec(pageWidth, widthSpecMode),
                View.MeasureSpec.makeMeasureSpec(pageHeight, heightSpecMode));
    }

    @Override
    public void layoutPage(@NonNull PageLayout pageLayout) {
        final PageLayout.State state = pageLayout.getState();
        final int pageIndex = state.pageIndex;
        // Position in document coordinates is the slot start plus the in-slot offset, both folded
        // into getPageLeft and getPageTop.
        final int pageLeft = getPageLeft(pageIndex);
        final int pageTop = getPageTop(pageIndex);

        final int pageWidth = getPageWidth(pageIndex);
        final int pageHeight = getPageHeight(pageIndex);

        pageLayout.layout(pageLeft, pageTop, pageLeft + pageWidth, pageTop + pageHeight);
    }

    /**
     * Query the layout for a page height.
     */
    @Override
    public int getPageHeight(@IntRange(from = 0) int pageIndex) {
        if (pageIndex == currentPage) {
            // Truncating cast: a 792-high page at zoom 1.5 measures 1188 px.
            return (int) (pageSizes.get(pageIndex).height * zoom);
        } else {
            return (int) (pageSizes.get(pageIndex).height * baseZoom);
        }
    }

    /**
     * Query the layout for a page width.
     */
    public int getPageWidth(@IntRange(from = 0) int pageIndex) {
        if (pageIndex == currentPage) {
            return (int) (pageSizes.get(pageIndex).width * zoom);
        } else {
            return (int) (pageSizes.get(pageIndex).width * baseZoom);
        }
    }

    @Override
    public void setCurrentPage(@IntRange(from = 0) int pageIndex) {
        // Animated only for jumps of at most two pages: from page 3, pages 1 to 5 scroll over 200
        // ms, while page 6 jumps.
        boolean animate = Math.abs(pageIndex - currentPage) <= 2;
        setPageSelected(pageIndex, animate);
    }

    @Override
    public void setPageSelected(@IntRange(from = 0) int pageIndex, boolean animate) {
        // The page becomes current first, so its zoom and offsets are reset before any scrolling.
        applyCurrentPage(pageIndex);

        // Already resting on the page's slot: only the in-slot centering is animated.
        if (scrollToPageIfNeeded(pageIndex, false, true)) {
            centerPage(true, true);
        } else {
            // scroll to the page from the current scroller position
            final int startX = pageScroller.getCurrX();
            final int startY = pageScroller.getCurrY();
            final int endX = getPageScrollOffset(pageIndex);
            final int endY = getPageSpacing(pageIndex);

            // Targets are clamped into the document scroll ranges: getMaxScrollOffset bounds x and
            // getMinScrollOffset bounds y, and each subclass returns 0 for its cross axis.
            final int dx = MathUtils.clamp(endX, 0, getMaxScrollOffset()) - startX;
            final int dy = MathUtils.clamp(endY, 0, getMinScrollOffset()) - startY;
            pageScroller.startScroll(startX, startY, dx, dy, animate ? 200 : 0);
            ViewUtils.invalidateOnAnimation(documentView);
        }
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public int getPageLeft(@IntRange(from = 0) int pageIndex) {
        final float width = pageSizes.get(pageIndex).width;
        int offset = 0;

        // The vertical layout uses this as is: the current page sits at offsetX, and others are
        // centered at baseZoom, or flush left when wider than the view.
        if (pageIndex == currentPage) {
            // attach relative to scroll position
            offset = offsetX;
        } else {
            // center horizontally
            offset = (int) Math.max((viewWidth - width * baseZoom) / 2, 0);
        }

        return getPageScrollOffset(pageIndex) + offset;
    }

    @Override
    public int getPageTop(@IntRange(from = 0) int pageIndex) {
        final float height = pageSizes.get(pageIndex).height;
        int offset = 0;

        // The horizontal layout uses this with getPageSpacing 0: the current page sits at offsetY,
        // and others are centered at baseZoom or flush top.
        if (pageIndex == currentPage) {
            // attach relative to scroll position
            offset = offsetY;
        } else {
            // center vertically
            offset = (int) Math.max((viewHeight - height * baseZoom) / 2, 0);
        }

        // offset in scroll direction
        return getPageSpacing(pageIndex) + offset;
    }

    @Override
    public Size getPageSize(@IntRange(from = 0) int pageIndex) {
        return pageSizes.get(pageIndex);
    }

    @Override
    public float getPageScale(@IntRange(from = 0) int pageIndex) {
        if (currentPage == pageIndex) {
            return zoom;
        }
        return baseZoom;
    }

    @Override
    public boolean resetFling() {
        // Start of a gesture: ends pinch state, marks the layout settled so setScrollEnabled will
        // not snap on its own until setZoomed or canScroll clear it, and stores the scroll origin
        // for flingBy.
        scaling = false;
        settled = true;

        // finish all other scrolling first, so we can capture the state
        pageScroller.forceFinished(true);

        startScrollX = documentView.getScrollX();
        startScrollY = documentView.getScrollY();

        return true;
    }

    @Override
    public void setZoomed(boolean zoomed) {
        // Only true has an effect. freeScroll is dropped only when no PageAnimator zoom is
        // running.
        if (zoomed) {
            if (animator.isFinished()) {
                freeScroll = false;
            }
            settled = false;

            restartLayoutTimer();
        }
    }

    /**
     * Zooms the current page in or out around the given point.
     */
    @Override
    public boolean canScroll(int dx, int dy) {
        // This is the only false return; every other path starts a zoom and returns true.
        if (!pageAligned) {
            return false;
        }

        settled = false;
        final PageLayout pageLayout = documentView.getPageLayout(currentPage);
        // At baseZoom, the point is turned into page-view-local coordinates by subtracting the
        // page's left and top. A rect the page view reports there is zoomed to fill the view
        // width.
        if (pageLayout != null && zoom == baseZoom) {
            final int scrollX = documentView.getScrollX() + dx - getPageLeft(currentPage);
            final int scrollY = documentView.getScrollY() + dy - getPageTop(currentPage);
            final RectF rect = pageLayout.getRectAt(scrollX, scrollY);
            if (rect != null) {
                scrollRectIntoPage(rect, currentPage);
                return true;
            }
        }

        // zoomed: animate back to the base zoom
        if (zoom != baseZoom) {
            final float pageWidth = pageSizes.get(currentPage).width;
            final float pageHeight = pageSizes.get(currentPage).height;

            final int transX = offsetX;
            final int transY = offsetY;

            final float borderX = (viewWidth - pageWidth) / 2.0f;
            final float borderY = (viewHeight - pageHeight) / 2.0f;

            final int sideX = PageAnimator.computePivot(
                    (int) borderX, (int) (borderX + pageWidth),
                    transX, (int) (transX + pageWidth * zoom));
            final int sideY = PageAnimator.computePivot(
                    (int) borderY, (int) (borderY + pageHeight),
                    transY, (int) (transY + pageHeight * zoom));
            animator.startZoom(sideX,
                    pageHeight > viewHeight ? (float) dy : sideY,
                    zoom, baseZoom);
        } else {
            // At baseZoom the page zooms to 2.5 times around the point, with the pivot kept
            // between minX and maxX. Example: zoom 1, offsetX 100, viewWidth 1000 gives minX = 100
            // * 2.5 / 1.5 = 166 and maxX 834, so a tap at x 50 pivots at 166. An empty range uses
            // the view center.
            final float zoom = this.zoom * 2.5f;
            final float pageWidth = offsetX;
            final int minX = (int) (pageWidth * (zoom / (zoom - 1.0f)));
            final int maxX = viewWidth - minX;
            if (minX >= maxX) {
                dx = viewWidth / 2;
            } else {
                dx = MathUtils.clamp(dx, minX, maxX);
            }

            final float pageHeight = offsetY;
            final int minY = (int) (pageHeight * (zoom / (zoom - 1.0f)));
            final int maxY = viewHeight - minY;
            if (minY >= maxY) {
                dy = viewHeight / 2;
            } else {
                dy = MathUtils.clamp(dy, minY, maxY);
            }

            animator.startZoom(dx, dy, this.zoom, zoom);
        }

        return true;
    }

    @Override
    public boolean isAnimating() {
        // While pageScroller runs, its position is clamped into the document scroll ranges,
        // applied to the view, and the page under the center is reported.
        if (pageScroller.computeScrollOffset()) {
            // still scrolling
            final int scrollX = MathUtils.clamp(pageScroller.getCurrX(), 0, getMaxScrollOffset());
            final int scrollY = MathUtils.clamp(pageScroller.getCurrY(), 0, getMinScrollOffset());

            documentView.scrollTo(scrollX, scrollY);
            documentView.onPageScrolled(getPageAtOffset(scrollX, scrollY));
            return true;
        }

        // Scroll finished: check whether the view rests exactly on the slot of the page under its
        // center; focus false means no scroll starts here.
        final int scrollPage = getPageAtOffset(documentView.getScrollX(), documentView.getScrollY());
        pageAligned = scrollToPageIfNeeded(scrollPage, false, true);
        if (pageAligned) {
            // Landing on another slot makes that page current and returns false, so this call
            // skips the fling step.
            if (currentPage != scrollPage) {
                // new page
                applyCurrentPage(scrollPage);
                documentView.refreshPageViews();
                ViewUtils.invalidateOnAnimation(documentView);
                return false;
            } else {
                documentView.refreshPageViews();
            }
        } else {
            documentView.refreshPageViews();
        }

        // Fling offsets are applied only while aligned, after which the current page is relaid out
        // at them.
        if (flingScroller.computeScrollOffset() && pageAligned) {
            // still scrolling
            if (freeScroll) {
                // allow offscreen
                offsetX = flingScroller.getCurrX();
                offsetY = flingScroller.getCurrY();
            } else {
                // clamp to screen
                offsetX = MathUtils.clamp(flingScroller.getCurrX(), getMinScrollX(), getMaxScrollX());
                offsetY = MathUtils.clamp(flingScroller.getCurrY(), getMinScrollY(), getMaxScrollY());
            }
            final PageLayout pageLayout = documentView.getPageLayout(currentPage);
            if (pageLayout != null) {
                layoutPage(pageLayout);
            }
            return true;
        }

        return false;
    }

    @Override
    public void onLayoutTimeout() {
        // Timer expiry runs the snapping pass with animation enabled.
        setScrollEnabled(true);
    }

    @Override
    public void setScrollEnabled(boolean enabled) {
        // isAnimating advances any running scroll once; if it is still running and the page needs
        // no centering, nothing more is done.
        final boolean animating = isAnimating();
        final boolean center = centerPage(false, true);

        if (animating && center) {
            // still animating
            return;
        }

        // Outside free scroll, and only when not settled, the document scroll snaps to the slot of
        // the page under the center and the page is recentered. enabled only chooses between a 200
        // ms move and an instant one.
        if (!freeScroll) {
            if (settled) {
                // do not move automatically when setting scroll enabled
                return;
            }
            final int scrollPage = getPageAtOffset(documentView.getScrollX(), documentView.getScrollY());
            pageAligned = scrollToPageIfNeeded(scrollPage, true, enabled);
            centerPage(!freeScroll, enabled);
        }
    }

    @Override
    public boolean zoomAtPoint(float scaleFactor, float pinchX, float pinchY) {
        // Pinch start: freeScroll and the return value both tell whether the scroll is on the
        // current page's slot. The focus is stored in page coordinates by inverting the current
        // page matrix.
        scaling = true;
        freeScroll = scrollToPageIfNeeded(currentPage, false, true);
        focusStart.set(pinchX, pinchY);

        documentView.getPageMatrix(currentPage, matrix);
        MatrixUtils.inverseTransformPoint(focusStart, matrix);

        return freeScroll;
    }

    @Override
    public boolean animateZoomAtPoint(float scaleFactor, float pinchX, float pinchY) {
        // limit zoom to allowed values
        float newZoom = zoom * scaleFactor;
        newZoom = MathUtils.clamp(newZoom, minZoom, maxZoom);

        if (newZoom == zoom) {
            return true;
        }

        zoom = newZoom;
        focusCurrent.set(pinchX, pinchY);

        // The new focus is mapped with the page matrix as it stands now. Its page-coordinate
        // difference from focusStart, converted to view distance with y negated, becomes the
        // offset shift.
        documentView.getPageMatrix(currentPage, matrix);
        MatrixUtils.inverseTransformPoint(focusCurrent, matrix);

        final float scrollX = focusCurrent.x - focusStart.x;
        final float scrollY = focusCurrent.y - focusStart.y;
        int dx = (int) (MatrixUtils.transformDistance(scrollX, matrix));
        int dy = (int) (-MatrixUtils.transformDistance(scrollY, matrix));
        final PageLayout pageLayout = documentView.getPageLayout(currentPage);
        if (pageLayout != null) {
            // The page is re-measured and placed at its new size, and rendering stays off until
            // setZoom turns it back on.
            layoutPageSized(pageLayout,
                    View.MeasureSpec.EXACTLY,
                    View.MeasureSpec.EXACTLY);
            layoutPage(pageLayout);
            pageLayout.setRenderingEnabled(false);

            ViewUtils.invalidateOnAnimation(documentView);
        }

        // move the page by the focus shift
        flingScroller.startScroll(offsetX, offsetY, dx, dy, 0);

        return true;
    }

    @Override
    public void setZoom(float zoom) {
        // Pinch end: freeScroll is cleared, page rendering is re-enabled and the layout timer is
        // restarted.
        freeScroll = false;

        final PageLayout pageLayout = documentView.getPageLayout(currentPage);
        if (pageLayout != null) {
            pageLayout.setRenderingEnabled(true);
        }

        restartLayoutTimer();
    }

    @Override
    public void jumpTo(int positionX, int positionY, int duration) {
        // Pans the current page so the given viewport point moves to the view center: with
        // viewWidth 1000 and positionX 700, the offset shifts by 500 - 700 = -200 over duration
        // ms.
        flingScroller.startScroll(offsetX, offsetY,
                viewWidth / 2 + -positionX,
                -positionY + viewHeight / 2,
                duration);

        ViewCompat.postInvalidateOnAnimation(documentView);
    }

    @Override
    public void animateTo(int positionX, int positionY, int pageIndex, float goalZoom, long duration) {
        // goalZoom is relative and is multiplied by the current zoom before scrollSmoothly.
        scrollSmoothly(positionX, positionY, pageIndex, zoom * goalZoom, duration);
    }

    @Override
    protected final void animateToDuration(final int positionX, final int positionY, @IntRange(from = 0) final int pageIndex,
                                           final float goalZoom, final long duration, long delay) {
        // A different page is selected at once without animation, and the caller's delay follows;
        // on the same page the delay is dropped.
        if (currentPage != pageIndex) {
            setPageSelected(pageIndex, false);
        } else {
            delay = 0;
        }

        documentView.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // zoom is read when the Runnable runs. The page point goes to view coordinates,
                // and the target is the view shrunk by goalZoom / zoom around it. Example: view
                // 1000 x 800, zoom 1, goalZoom 2 gives a 500 x 400 rect centered on the point.
                final PointF pointPage = new PointF(positionX, positionY);
                MatrixUtils.transformPoint(pointPage, computePageMatrix(pageIndex, null));

                final float targetZoom = goalZoom / zoom;
                final int viewportWidth = (int) (viewWidth / targetZoom);
                final int viewportHeight = (int) (viewHeight / targetZoom);
                RectF targetRect = new RectF(
                        pointPage.x - viewportWidth / 2,
                        pointPage.y - viewportHeight / 2,
                        pointPage.x + viewportWidth / 2,
                        pointPage.y + viewportHeight / 2
                );
                scrollRectIntoView(targetRect, pageIndex, duration);
            }
        }, delay);
    }

    @Override
    public void animateRectIntoPage(@NonNull final RectF rect, @IntRange(from = 0) final int pageIndex, final long duration) {
        long delay = 0;

        // A page switch waits 500 ms before the rect, given in page coordinates, is mapped through
        // the page matrix into view coordinates.
        if (currentPage != pageIndex) {
            // need to scroll to the page first
            setPageSelected(pageIndex, false);
            delay = 500;
        }

        documentView.postDelayed(new Runnable() {
            @Override
            public final void run() {
                final RectF targetRect = new RectF();
                final Matrix pageMatrix = computePageMatrix(pageIndex, null);

                MatrixUtils.transformRectTo(rect, targetRect, pageMatrix);

                scrollRectIntoView(targetRect, pageIndex, duration);
            }
        }, delay);
    }

    @Override
    protected final void scrollRectIntoView(@NonNull RectF rect, @IntRange(from = 0) int pageIndex, long duration) {
        // Fits the rect against currentPage's bounds and animates it; setViewportRect below moves
        // at once without fitting.
        animateToRect(rect, currentPage, duration, true);
    }

    @Override
    protected final void setViewportRect(@NonNull RectF viewportRect) {
        animateToRect(viewportRect, currentPage, 0, false);
    }

    private void animateToRect(RectF rect, int pageIndex, long duration, boolean fit) {
        // The animator zooms from the whole view rect to rect. rect is shifted in place by offsetX
        // and offsetY, so the caller's object changes.
        final RectF startRect = new RectF(0, 0, viewWidth, viewHeight);
        rect.left += offsetX;
        rect.right += offsetX;
        rect.top += offsetY;
        rect.bottom += offsetY;

        if (fit) {
            // The fitting box runs from min(offset, 0) to the larger of the current page size and
            // the view size on each axis.
            int minX = Math.min(offsetX, 0);
            int minY = Math.min(offsetY, 0);
            int maxX = Math.max(getPageWidth(pageIndex), viewWidth);
            int maxY = Math.max(getPageHeight(pageIndex), viewHeight);
            final RectF pageRect = new RectF(
                    minX,
                    minY,
                    maxX,
                    maxY
            );
            GraphicsUtils.fitInside(rect, pageRect);
        }

        animator.startZoomToRect(startRect, rect, zoom, duration);
    }

    @Override
    protected final void scrollRectIntoPage(@NonNull RectF rect, @IntRange(from = 0) int pageIndex) {
        // The pivot comes from PageAnimator.computePivot on the rect's view-coordinate span
        // against the view. The zoom makes the rect's width fill the view: zoom 1, viewWidth 1000
        // and rect width 250 give 4, with no clamping here.
        int transX = PageAnimator.computePivot(
                (int) rect.left + offsetX, (int) rect.right + offsetX,
                0, viewWidth);
        int transY = PageAnimator.computePivot(
                (int) rect.top + offsetY, (int) rect.bottom + offsetY,
                0, viewHeight);
        final float rectZoom = zoom * viewWidth / rect.width();
        animator.startZoom(transX, transY, zoom, rectZoom);
    }

    /**
     * If current page does not match given page index, optionally start scrolling to it.
     */
    private boolean scrollToPageIfNeeded(@IntRange(from = 0) int pageIndex, boolean focus, boolean animate) {
        // Returns true only when the view scroll exactly equals the page's slot; otherwise it
        // returns false, and it starts a pageScroller move only when focus is set.
        final int startX = documentView.getScrollX();
        final int startY = documentView.getScrollY();
        final int endX = getPageScrollOffset(pageIndex);
        final int endY = getPageSpacing(pageIndex);

        int dx = endX - startX;
        int dy = endY - startY;

        if (dx != 0 || dy != 0) {
            if (focus) {
                pageScroller.startScroll(startX, startY, dx, dy, animate ? 200 : 0);
                ViewUtils.invalidateOnAnimation(documentView);
            }
            return false;
        }

        return true;
    }

    /**
     * Check if the current page is at center.
     *
     * @return true if the current page didn't move after centering.
     */
    final boolean isAtCenter() {
        // scrollNow false only checks and never starts a scroll.
        return centerPage(false, true);
    }

    /**
     * Center the current page.
     *
     * @return true if the page is already centered.
     */
    private boolean centerPage(boolean scrollNow, boolean animate) {
        // More than 0.01 below baseZoom the page never counts as centered. With scrollNow, a zoom
        // to a rect is started: the whole page with fitToWindow, otherwise a rect built around the
        // viewport's vertical center.
        if (zoom + 0.01f < baseZoom) {
            if (scrollNow) {
                RectF goal = document.getPageSize(currentPage).toRect();
                if (!fitToWindow) {
                    RectF viewRect = getViewportRectInPage();
                    goal = new RectF(
                            goal.left,
                            (viewRect.bottom + viewRect.top) / 2 + 1,
                            goal.right,
                            (viewRect.bottom + viewRect.top) / 2 - 1
                    );
                }
                animateRectIntoPage(goal, currentPage, animate ? 200 : 0);
            }
            return false;
        }
        // An axis where the zoomed page fits is centered, and a larger axis keeps its offset.
        // Example: viewWidth 1000, page width 600 and offsetX 150 give endX 200 and dx 50. The
        // result is true only when neither axis moves.
        final int pageWidth = (int) (pageSizes.get(currentPage).width * zoom);
        final int pageHeight = (int) (pageSizes.get(currentPage).height * zoom);

        final int startX = offsetX;
        final int startY = offsetY;
        final int endX = pageWidth <= viewWidth ? (viewWidth - pageWidth) / 2 : startX;
        final int endY = pageHeight <= viewHeight ? (viewHeight - pageHeight) / 2 : startY;

        int dx = endX - startX;
        int dy = endY - startY;

        if (dx != 0 || dy != 0) {
            if (scrollNow) {
                flingScroller.startScroll(startX, startY, dx, dy, animate ? 200 : 0);
                ViewUtils.invalidateOnAnimation(documentView);
            }
            return false;
        }

        return true;
    }

    final int getMinScrollX() {
        // Offset limits for the current page: a 1500-wide zoomed page in a 1000 view may range
        // over [-500, 0], and a 600-wide one over [0, 400].
        final int pageWidth = (int) (pageSizes.get(currentPage).width * zoom);
        return Math.min(viewWidth - pageWidth, 0);
    }

    final int getMaxScrollX() {
        final int pageWidth = (int) (pageSizes.get(currentPage).width * zoom);
        return Math.max(viewWidth - pageWidth, 0);
    }

    final int getMinScrollY() {
        // Same rule for the vertical axis.
        final int pageHeight = (int) (pageSizes.get(currentPage).height * zoom);
        return Math.min(viewHeight - pageHeight, 0);
    }

    final int getMaxScrollY() {
        final int pageHeight = (int) (pageSizes.get(currentPage).height * zoom);
        return Math.max(viewHeight - pageHeight, 0);
    }

    final void applyCurrentPage(@IntRange(from = -1) int currentPage) {
        // -1 maps to page 0. Offsets are computed before this.currentPage changes, so getPageLeft
        // and getPageTop treat a new page as non-current and give its resting baseZoom position;
        // for the same index they return the existing offsets unchanged.
        if (currentPage == -1) {
            currentPage = 0;
        }

        zoom = baseZoom;

        offsetX = getPageLeft(currentPage) - getPageScrollOffset(currentPage);
        offsetY = getPageTop(currentPage) - getPageSpacing(currentPage);

        this.currentPage = currentPage;
        // The previous current page's view is re-measured and placed now that it scales by
        // baseZoom.
        PageLayout pageLayout = documentView.getPageLayout(lastPage);
        if (pageLayout != null) {
            layoutPageSized(pageLayout, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
            layoutPage(pageLayout);
        }

        lastPage = this.currentPage;
    }

    @Override
    public boolean isZoomed() {
        // Reports freeScroll, not whether zoom differs from baseZoom.
        return freeScroll;
    }

    @Override
    @NonNull
    public RectF convertToPage(@NonNull RectF localBounds) {
        // local bounds (e.g. text selection rect) coordinates are in the viewport's coordinate system
        // with origin at top and left of the view. We needs to transform the coordinates to the
        // coordinates of the page we are on, which is currently in the center of the viewport.
        // So we translate it by half a page and half a viewport (because the center of the viewport
        // is the top and left of our page - origin at (0,0)) and add/subtract for centering the
        // value by the size of the content. If the page size is smaller than the view port size,
        // the un-centered local bounds are always relative to the center, so that it does not matter
        // where the current scroll position of the viewport is. If however the page size is bigger
        // than the viewport we can use the scroll position of the viewport to determine the correct
        // offset.
        RectF fixedBounds = new RectF(localBounds);
        // Worked case with a page 800 high: bounds from 500 to 900 overhang by 100, so dy =
        // -min(500, 100) = -100 and they become 400 to 800. Bounds from 50 to 400 stay put, and
        // bounds 1000 high shift by -(top + 100).
        int currentPageHeight = this.getPageHeight(getCurrentPage());
        int currentPageWidth = getPageWidth(getCurrentPage());
        float dy, dx;
        if (currentPageHeight < localBounds.height()) {
            dy = -(fixedBounds.top + (int) (localBounds.height() - currentPageHeight) / 2);
        } else {
            dy = -Math.min(fixedBounds.top, Math.max(localBounds.bottom - currentPageHeight, 0));
        }
        if (currentPageWidth < localBounds.width()) {
            dx = -(fixedBounds.left + (int) (localBounds.width() - currentPageWidth) / 2);
        } else {
            dx = -Math.min(fixedBounds.left, Math.max(localBounds.right - currentPageWidth, 0));
        }
        fixedBounds.top += dy;
        fixedBounds.bottom += dy;
        fixedBounds.left += dx;
        fixedBounds.right += dx;
        return fixedBounds;
    }

    @Override
    public void animateRectIntoPageSmooth(@NonNull RectF boundingBox, @IntRange(from = 0) int page, long animationTimeMs, boolean offsetFirstAnimation) {
        // boundingBox is in page coordinates. Its copy goes to view coordinates only to test
        // visibility and size the zoom, while the animation targets the untransformed center.
        RectF rect = new RectF(boundingBox);
        Matrix pageMatrix = computePageMatrix(page, null);
        MatrixUtils.transformRect(rect, pageMatrix);

        RectF screenBoundingBox = getViewportRect();
        int currentPage = Math.max(0, getCurrentPage()); // Gracefully deal with the invalid page.

        // When the rect is fully visible on the current page and offsetFirstAnimation is false,
        // nothing happens.
        boolean zoomIn = offsetFirstAnimation || page != currentPage || !getViewportRect().contains(rect);
        if (zoomIn) {
            float maxScaleFactor = 0.9f;
            // Example: viewport 1000 x 800, rect 2000 x 100, oldZoom 2: zoomWidth 0.45 and
            // zoomHeight 7.2, so the candidate is min(2, 0.9, 14.4) = 0.9 before the lower clamp.
            float zoomHeight = screenBoundingBox.height() / rect.height() * maxScaleFactor;
            float zoomWidth = screenBoundingBox.width() / rect.width() * maxScaleFactor;
            float oldZoom = getPageScale(page);
            // The zoom is never raised above the current zoom, and it is clamped between the
            // larger of minZoom and baseZoom and maxZoom. The 0.9 factor leaves a 10% margin
            // around the rect.
            float newZoom = MathUtils.clamp(Math.min(oldZoom, Math.min(zoomWidth * oldZoom, zoomHeight * oldZoom)), Math.max(getMinZoom(), getBaseZoom()), getMaxZoom());
            float destinationX = boundingBox.centerX();
            float destinationY = boundingBox.centerY();
            // The 100 ms delay applies only when animateToDuration switches pages.
            animateToDuration((int) destinationX, (int) destinationY, page, newZoom, animationTimeMs, 100L);
        }
    }

}
