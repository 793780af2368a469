/*
 * Positions the pages of a document view and drives panning between pages and zooming of the
 * active pair, which is the current page plus its paired page. Only the active pair is scaled by
 * zoomFactor and shifted by scrollOffsetX/Y; other pages use baseZoom and are centred in the view.
 * Two scrollers split the work: overScroller moves the document view's scroll position from page
 * to page, while scroller moves the active pair's offsets during zoom and snap. isAnimating
 * advances both, re-derives the current page and relayouts the active pages, and setScrollEnabled,
 * reached from onLayoutTimeout, snaps page and pair into place. ContinuousScrollLayout overrides
 * getPageSpacing, getPageScrollOffset and the scroll-offset bounds that these methods read.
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

/**
 * Lays out pages and handles scrolling and zooming of the current page pair.
 */
abstract class PageScrollLayout extends FacingPagesScroller {
    /**
     * Current zoom level (only applied to the active pages).
     */
    float zoomFactor = baseZoom;

    /**
     * Current page.
     */
    protected int currentPage = 0;

    /**
     * Whether the current page is scrolled into place.
     */
    boolean pageSettled = true;

    /**
     * Pinch focus at the start of a pinch, stored in page coordinates by zoomAtPoint;
     * animateZoomAtPoint measures the drag against it.
     */
    private final PointF gestureStartPoint = new PointF();
    /**
     * Reused on every pinch update to hold the current focus in page coordinates.
     */
    private final PointF gestureCurrentPoint = new PointF();
    /**
     * Scratch matrix filled by documentView.getPageMatrix for the current page before each focus
     * conversion.
     */
    private final Matrix pageMatrix = new Matrix();

    /**
     * Set by setZoomed and setZoom; isAnimating consumes it by re-deriving currentPage with
     * getSnapPage.
     */
    private boolean pendingPageUpdate = false;
    /**
     * True from zoomAtPoint on a page that is in place until setZoom or setZoomed clears it; while
     * true, isAnimating leaves offsets unclamped and setScrollEnabled does not snap.
     */
    private boolean isScrolling = false;
    /**
     * Cleared by resetFling; ContinuousScrollLayout.flingBy ignores flings while it is set.
     */
    boolean isZooming;

    /**
     * Moves the document view's own scroll between pages; isAnimating clamps its position and
     * applies it with scrollTo.
     */
    OverScroller overScroller;

    /**
     * Used for zooming and snapping.
     */
    Scroller scroller;

    /**
     * Runs the animated zooms started by canScroll, scrollRectIntoPage and animateRect; setZoomed
     * checks whether it has finished.
     */
    private PageAnimator zoomAnimator;

    /**
     * Current scroll offset (only applied to the active pages).
     */
    int scrollOffsetX, scrollOffsetY, startScrollX, startScrollY;

    /**
     * Builds both scrollers with linear interpolation and places the first active pair centred at
     * unzoomed size.
     */
    PageScrollLayout(@NonNull DocumentView parent, int viewWidth, int viewHeight, float minZoom, float maxZoom, int columnMargin,
                     boolean pairPages, boolean coverFirst, boolean spacePairs) {
        super(parent, viewWidth, viewHeight, minZoom, maxZoom, columnMargin, pairPages, coverFirst, spacePairs);
        final Context context = parent.getContext();
        overScroller = new OverScroller(context, new LinearInterpolator());
        scroller = new Scroller(context, new LinearInterpolator());
        zoomAnimator = new PageAnimator(parent, this);

        // Calculate initial center.
        switch (getPageSide(currentPage)) {
            case PageSide.LEFT:
                // Leading page of a pair: centre the pair plus the gap between its pages, never
                // left of 0; e.g. viewWidth 1000, pair width 800, pairSpacing 20 gives (1000 - 800
                // - 20) / 2 = 90.
                scrollOffsetX = (int) Math.max((viewWidth - 1f * getPairWidth(currentPage) - this.pairSpacing) / 2f, 0f);
                break;
            default:
                // Single page: the shift binds looser than the subtraction, so this is (viewWidth
                // - width) / 2, kept at 0 or more.
                scrollOffsetX = Math.max(viewWidth - getPageWidth(currentPage) >> 1, 0);
                break;
        }
        int height = (int) (getPairHeight(currentPage) * 1f);
        // Centre the pair vertically, then centre this page within the pair's height; e.g.
        // viewHeight 1000, pair height 800, page height 600 gives 100 + 100 = 200.
        scrollOffsetY = Math.max(0, (viewHeight - height) / 2) + (height - getPageHeight(currentPage)) / 2;
    }

    @Override
    public void layoutPageSized(@NonNull PageLayout view, int widthMode, int heightMode) {
        // Measures a page view to its current scaled size; the active pair uses zoomFactor, all
        // others baseZoom.
        int page = view.getState().pageIndex;
        int width  = getPageWidth(page);
        int height = getPageHeight(page);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, widthMode), View.MeasureSpec.makeMeasureSpec(height, heightMode));
    }

    @Override
    public void layoutPage(@NonNull PageLayout view) {
        int page = view.getState().pageIndex;
        // Left and top already include the active pair's offsets and the per-page spacing and
        // scroll offset.
        int l = getPageLeft(page);
        int t = getPageTop(page);
        view.layout(l, t, l + getPageWidth(page), t + getPageHeight(page));
    }

    @Override
    public int getPageHeight(@IntRange(from = 0) int page) {
        // The scaled size is truncated to whole pixels.
        return (int) ((isActivePage(page) ? zoomFactor : baseZoom) * pageSizes.get(page).height);
    }

    public int getPageWidth(@IntRange(from = 0) int page) {
        return (int) ((isActivePage(page) ? zoomFactor : baseZoom) * pageSizes.get(page).width);
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public int getPageTop(@IntRange(from = 0) int page) {
        // Active pages follow scrollOffsetY, the top of the zoomed pair; a shorter page of the
        // pair is centred inside the pair's height.
        if (isActivePage(page)) {
            final int height = (int) (getPairHeight(page) * zoomFactor);
            return scrollOffsetY + (height - getPageHeight(page)) / 2 + getPageSpacing(page);
        } else {
            // Inactive pages are centred in the view when the pair is shorter than it, else start
            // at the top.
            final int height = (int) (getPairHeight(page) * baseZoom);
            return Math.max(0, (viewHeight - height) / 2) + (height - getPageHeight(page)) / 2 + getPageSpacing(page);
        }
    }

    @Override
    public int getPageLeft(@IntRange(from = 0) int page) {
        final boolean notZoomed = !isActivePage(page);
        int left;
        switch (getPageSide(page)) {
            case PageSide.LEFT:
                // Unzoomed leading pages are centred with the pair gap; the active one sits at
                // scrollOffsetX.
                left = notZoomed ? (int) Math.max((viewWidth - 1f * getPairWidth(page) * baseZoom - pairSpacing) / 2f, 0f) :
                        scrollOffsetX;
                break;
            case PageSide.RIGHT:
                // A right page follows its left neighbour plus the gap; the neighbour's scroll
                // offset is removed first because this page's own is added once at the end.
                left = getPageLeft(page - 1) - getPageScrollOffset(page - 1) + getPageWidth(page - 1) + pairSpacing;
                break;
            default:
                // Same centring as in the constructor, parsed as (viewWidth - width) >> 1.
                left = notZoomed ? Math.max(viewWidth - getPageWidth(page) >> 1, 0) : scrollOffsetX;
                break;
        }
        return left + getPageScrollOffset(page);
    }

    @Override
    public void setCurrentPage(@IntRange(from = 0) int page) {
        // Animate only for jumps of up to four pages; e.g. 3 to 7 animates, 3 to 8 jumps
        // instantly.
        setPageSelected(page, Math.abs(page - currentPage) <= 4);
    }

    @Override
    public void setPageSelected(@IntRange(from = 0) int page, boolean animate) {
        // For a page outside the active pair this resets zoom and offsets first, so the scroll
        // targets below see the unzoomed layout.
        updateCurrentPage(page);
        page = getPairLeader(page);
        // Checks without scrolling whether the document view already rests on the pair leader.
        if (!scrollToPageIfNeeded(page, false, true)) {
            // Page is not in place yet, scroll to it.
            int currX = overScroller.getCurrX();
            int currY = overScroller.getCurrY();
            // Targets are clamped to the same ranges isAnimating clamps to, so the scroll can end
            // exactly on them.
            int destX = MathUtils.clamp(getPageScrollOffset(page), 0, getMaxScrollOffset());
            int destY = MathUtils.clamp(getPageSpacing(page), 0, getMinScrollOffset());
            overScroller.startScroll(currX, currY, destX - currX, destY - currY, animate ? 200 : 0);
            ViewUtils.invalidateOnAnimation(documentView);
        } else {
            // Already in place: only animate the active pair back into its aligned position.
            alignZoomedPages(true, true);
        }
    }

    @Override
    public Size getPageSize(@IntRange(from = 0) int page) {
        return pageSizes.get(page);
    }

    @Override
    public float getPageScale(@IntRange(from = 0) int page) {
        return isActivePage(page) ? zoomFactor : baseZoom;
    }

    @Override
    public boolean resetFling() {
        // Touch-down ends the pinch flag and any page scroll and records where the document view
        // rests; ContinuousScrollLayout.flingBy finds the starting page from startScrollX/Y.
        isZooming = false;
        // Keeps setScrollEnabled from snapping until setZoomed or canScroll clear it again.
        settled = true;
        overScroller.forceFinished(true);
        startScrollX = documentView.getScrollX();
        startScrollY = documentView.getScrollY();
        return true;
    }

    @Override
    public void setZoomed(boolean zoom) {
        if (zoom) {
            // Once the zoom animation has finished, the pages are clamped and snapped again.
            if (zoomAnimator.isFinished()) isScrolling = false;
            // Clearing settled lets the next setScrollEnabled snap; pendingPageUpdate makes
            // isAnimating re-derive the current page.
            settled = false;
            pendingPageUpdate = true;
            restartLayoutTimer();
        }
    }

    @Override
    public boolean canScroll(int x, int y) {
        // Ignored while the document view is still moving between pages; settled stays unchanged
        // then.
        if (!pageSettled) return false;
        // Lets the next setScrollEnabled snap after this zoom.
        settled = false;

        int leftPage = currentPage;
        int rightPage = getPairedPage(leftPage);
        // At base zoom, a tap on an element of either page of the pair zooms to that element and
        // ends here.
        if (zoomFactor == baseZoom) {
            // Pick page (may be outside edge).
            boolean onePageHit = zoomToPageRectAt(leftPage, x, y);
            if (onePageHit) return true;
            if (rightPage != -1 && zoomToPageRectAt(rightPage, x, y)) return true;
        }

        if (zoomFactor != baseZoom) {
            // Zoomed in or out: animate back to baseZoom, with a pivot from the pair's unzoomed
            // centred box and its current zoomed box; a pair taller than the view uses the tapped
            // y as vertical pivot.
            float width = getPairWidth(leftPage) + (isSinglePage(leftPage) ? 0 : pairSpacing);
            float height = getPairHeight(leftPage);

            // Adjust coordinates if the page is smaller than the viewport bounds.
            float initialLeft = (viewWidth - width) / 2f;
            float initialTop = (viewHeight - height) / 2f;
            int left = PageAnimator.computePivot((int) initialLeft, (int) (initialLeft + width), scrollOffsetX, (int) (scrollOffsetX + (width * zoomFactor)));
            int top = PageAnimator.computePivot((int) initialTop, (int) (initialTop + height), scrollOffsetY, (int) (scrollOffsetY + (height * zoomFactor)));
            zoomAnimator.startZoom(left, height > viewHeight ? y : top, zoomFactor, baseZoom);
        } else {
            // Just change zoom.
            float targetZoom = zoomFactor * 2.5f;
            // Calculate how we would scroll in this case.
            float scrollScale = targetZoom / (targetZoom - 1f);
            // sx = s * t / (t - 1) is the focus p for which scaling by t about p moves an edge at
            // s to exactly 0, since p + (s - p) * t = 0; ex mirrors it from the right side.
            int sx = (int) (scrollOffsetX * scrollScale);
            int ex = viewWidth - sx;
            // e.g. zoomFactor 1 gives targetZoom 2.5 and scrollScale 2.5 / 1.5 ≈ 1.67;
            // scrollOffsetX 90 and viewWidth 1000 clamp x to [150, 850]; when sx >= ex the range
            // is empty and the view centre is used.
            x = sx >= ex ? viewWidth / 2 : MathUtils.clamp(x, sx, ex);
            int sy = (int) (scrollOffsetY * scrollScale);
            int ey = viewHeight - sy;
            y = sy >= ey ? viewHeight / 2 : MathUtils.clamp(y, sy, ey);
            zoomAnimator.startZoom(x, y, zoomFactor, targetZoom);
        }

        return true;
    }

    @Override
    public boolean isAnimating() {
        // Adjust pages.
        if ((!isScrolling || pendingPageUpdate) && settled) {
            // Assigns currentPage directly rather than through updateCurrentPage, so zoom and
            // offsets stay as they are.
            pendingPageUpdate = false;
            currentPage = getSnapPage();
        }

        if (overScroller.computeScrollOffset()) {
            // Continue panning.
            final int x = MathUtils.clamp(overScroller.getCurrX(), 0, getMaxScrollOffset());
            final int y = MathUtils.clamp(overScroller.getCurrY(), 0, getMinScrollOffset());
            documentView.scrollTo(x, y);
            documentView.onPageScrolled(getPageAtOffset(x, y));
            return true;
        } else {
            // Check for finished slide-to-page.
            int potentialCurrentPage = getPageAtOffset(documentView.getScrollX(), documentView.getScrollY());
            // Resting on the current page or on its partner both count as finishing on the current
            // pair.
            int pairedPage = getPairedPage(potentialCurrentPage);
            final boolean finishedAsCurrentPage = currentPage == potentialCurrentPage;
            final boolean finishedAsPairedPage = currentPage == pairedPage && pairedPage != -1;

            // pageSettled records whether the document view rests exactly on that page; canScroll
            // and the ContinuousScrollLayout gestures read it.
            pageSettled = scrollToPageIfNeeded(potentialCurrentPage, false, true);
            // Landed on a new pair: make it current, which resets zoom and relayouts the old pair,
            // and stop for this call.
            if (pageSettled && !finishedAsCurrentPage && !finishedAsPairedPage) {
                updateCurrentPage(potentialCurrentPage);
                documentView.refreshPageViews();
                ViewUtils.invalidateOnAnimation(documentView);
                return false;
            }

            // Runs whenever the page scroll is done, whether or not a zoom follows.
            documentView.refreshPageViews();

            // Check for finished zoom.
            if (scroller.computeScrollOffset() && pageSettled) {
                // Continue scrolling (zooming).
                if (isScrolling) {
                    // During a pinch the offsets follow the gesture unclamped; otherwise they stay
                    // inside getMin/MaxScrollX/Y.
                    scrollOffsetX = scroller.getCurrX();
                    scrollOffsetY = scroller.getCurrY();
                } else {
                    scrollOffsetX = MathUtils.clamp(scroller.getCurrX(), getMinScrollX(), getMaxScrollX());
                    scrollOffsetY = MathUtils.clamp(scroller.getCurrY(), getMinScrollY(), getMaxScrollY());
                }

                // Only the active pair moves with scrollOffsetX/Y, so only its two views are
                // relaid out.
                final PageLayout left = documentView.getPageLayout(currentPage);
                if (left != null) layoutPage(left);
                final PageLayout right = documentView.getPageLayout(getPairedPage(currentPage));
                if (right != null) layoutPage(right);

                return true;
            } else {
                // Update current page (for consistency).
                if (!isScrolling && pendingPageUpdate) {
                    // A page update deferred during the pinch is applied once isScrolling is
                    // cleared.
                    pendingPageUpdate = false;
                    currentPage = getSnapPage();
                }
                return false;
            }
        }
    }

    /**
     * Returns the page that we would expect to be the current page considering the current zoom level and alignment.
     */
    private int getSnapPage() {
        // Works from the pair leader, so either page of a pair gives the same answer.
        final int leftPage = getPairLeader(currentPage);
        final int rightPage = getPairedPage(leftPage);

        // Unpaired pages are their own snap page.
        if (rightPage == -1) {
            return leftPage;
        }

        // Zoom within 0.01 above baseZoom counts as unzoomed and keeps the leader.
        if (zoomFactor > getBaseZoom() + 0.01f) {
            // When we're zoomed in and the left page is not at least half visible we'll pick the right page.
            final boolean leftPageInView;
            // Both branches test whether the left page's right edge, scrollOffsetX plus its width,
            // lies right of the view centre; e.g. viewWidth 1000, width 1200, scrollOffsetX -800
            // gives 400 < 500, so the right page is chosen.
            if (scrollOffsetX > 0) {
                leftPageInView = getPageWidth(leftPage) + scrollOffsetX > viewWidth / 2;
            } else {
                leftPageInView = getPageWidth(leftPage) > -scrollOffsetX + viewWidth / 2;
            }
            if (!leftPageInView) {
                return rightPage;
            }
        }
        return leftPage;
    }

    @Override
    public void onLayoutTimeout() {
        setScrollEnabled(true);
    }

    @Override
    public void setScrollEnabled(boolean parallel) {
        // Called for its effects too: it advances both scrollers and may change currentPage before
        // the checks below.
        final boolean isAnimating = isAnimating();

        // Only asks whether the active pair is aligned; animate false starts nothing.
        boolean cantChange = !alignZoomedPages(false, true);
        if (!isAnimating || cantChange) {
            // Snapping only runs once the gesture has ended (settled reset by setZoomed or a double
            // tap) and no pinch scroll is active.
            if (!isScrolling && !settled) {
                // Scroll to current page.
                pageSettled = scrollToPageIfNeeded(
                        getPageAtOffset(documentView.getScrollX(), documentView.getScrollY()),
                        true, parallel);
                // isScrolling is false here, so alignment always animates (or zooms back via
                // canScroll when below baseZoom); parallel chooses 200 ms or an instant jump.
                alignZoomedPages(!isScrolling, parallel);
            }
        }
    }

    @Override
    public boolean zoomAtPoint(float scale, float focusX, float focusY) {
        // Marks a pinch in progress until resetFling.
        isZooming = true;

        // When we're in the middle of snapping or zooming use the active page for pinching.
        isScrolling = scrollToPageIfNeeded(currentPage, false, true);

        // Save coordinates for displacement.
        gestureStartPoint.set(focusX, focusY);
        // The focus is stored in page coordinates through the inverse page matrix, so later
        // updates compare positions on the page rather than on screen.
        documentView.getPageMatrix(currentPage, pageMatrix);
        MatrixUtils.inverseTransformPoint(gestureStartPoint, pageMatrix);

        // Returns whether the current page already rests in place; only then do isScrolling and
        // isZoomed become true.
        return isScrolling;
    }

    @Override
    public boolean animateZoomAtPoint(float scale, float focusX, float focusY) {
        // Cap min / max values.
        float oldZoom = zoomFactor;
        // e.g. zoomFactor 2, scale 1.5, maxZoom 2.5 gives 2.5; once at a bound, further steps are
        // ignored but still reported as handled.
        float newZoom = MathUtils.clamp(oldZoom * scale, minZoom, maxZoom);
        if (newZoom == oldZoom) {
            // Ignore.
            return true;
        }

        // Set before resizing below, since getPageWidth/Height read it for the active pair.
        zoomFactor = newZoom;

        PointF gestureCurrentPoint = this.gestureCurrentPoint;
        gestureCurrentPoint.set(focusX, focusY);
        documentView.getPageMatrix(currentPage, pageMatrix);
        MatrixUtils.inverseTransformPoint(gestureCurrentPoint, pageMatrix);
        // The drift between current and starting focus, both in page coordinates, is mapped back
        // through the page matrix into view pixels; dy takes the opposite sign to dx.
        final int dx = (int) MatrixUtils.transformDistance(gestureCurrentPoint.x - gestureStartPoint.x, pageMatrix);
        final int dy = (int) -MatrixUtils.transformDistance(gestureCurrentPoint.y - gestureStartPoint.y, pageMatrix);

        final PageLayout left = documentView.getPageLayout(currentPage);
        if (left != null) {
            // EXACTLY resizes the view to the new zoomed size at once.
            layoutPageSized(left, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
            layoutPage(left);
            // Pages are marked unzoomed during the pinch and zoomed again in setZoom.
            left.setRenderingEnabled(false);
            ViewUtils.invalidateOnAnimation(documentView);
        }
        final PageLayout right = documentView.getPageLayout(getPairedPage(currentPage));
        if (right != null) {
            layoutPageSized(right, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
            layoutPage(right);
            right.setRenderingEnabled(false);
            ViewUtils.invalidateOnAnimation(documentView);
        }

        // A zero-duration scroll applies the offset at the next isAnimating, which also
        // relayouts the active pages.
        scroller.startScroll(scrollOffsetX, scrollOffsetY, dx, dy, 0);
        return true;
    }

    @Override
    public void setZoom(float scale) {
        // Ends the pinch, so isAnimating clamps offsets again and setScrollEnabled may snap.
        isScrolling = false;

        final PageLayout left = documentView.getPageLayout(currentPage);
        if (left != null) left.setRenderingEnabled(true);
        final PageLayout right = documentView.getPageLayout(getPairedPage(currentPage));
        if (right != null) right.setRenderingEnabled(true);

        // The current page is re-derived once the scroll settles, via isAnimating.
        pendingPageUpdate = true;
        restartLayoutTimer();
    }

    @Override
    public void jumpTo(int x, int y, int t) {
        // Moves the pair so that view point (x, y) lands at the view centre; e.g. x 700 on a
        // 1000-wide view gives dx -200; t is the duration.
        scroller.startScroll(scrollOffsetX, scrollOffsetY, -x + viewWidth / 2, -y + viewHeight / 2, t);
        ViewCompat.postInvalidateOnAnimation(documentView);
    }

    @Override
    public void animateRectIntoPageSmooth(@NonNull RectF rect, @IntRange(from = 0) int page, long durationMS, boolean isZoom) {
        RectF newPageRect = new RectF(rect);
        // The rect is mapped through the page matrix so it can be compared with the page's current
        // rect.
        Matrix pageMatrix = computePageMatrix(page, null);
        MatrixUtils.transformRect(newPageRect, pageMatrix);

        RectF oldPageRect = getPageRect(page);
        // A pan-only request for a rect already fully inside an active page does nothing.
        if (!isZoom && isActivePage(page) && oldPageRect.contains(newPageRect)) {
            return;
        }

        // Ratios of page size to rect size with a 10% margin; e.g. page width 1000 and rect width
        // 250 give 3.6.
        float sx = oldPageRect.width() / newPageRect.width() * 0.9f;
        float sy = oldPageRect.height() / newPageRect.height() * 0.9f;

        float oldZoom = getPageScale(page);
        // Takes the smallest of oldZoom and the fitting zooms, then clamps to [max(minZoom,
        // baseZoom), maxZoom]; e.g. oldZoom 2, sx 0.5, sy 0.8 gives min(2, 1, 1.6) = 1.
        float newZoom = MathUtils.clamp(Math.min(oldZoom, Math.min(sx * oldZoom, sy * oldZoom)), Math.max(getMinZoom(), getBaseZoom()), getMaxZoom());

        // The 100 ms delay is kept only when animateToDuration first has to switch pages.
        animateToDuration((int) rect.centerX(), (int) rect.centerY(), page, newZoom, durationMS, 100);
    }

    @Override
    public void animateTo(int x, int y, @IntRange(from = 0) int page, float nextScale, long durationMs) {
        // nextScale is relative: the target zoom is zoomFactor times it.
        scrollSmoothly(x, y, page, zoomFactor * nextScale, durationMs);
    }

    @Override
    protected final void animateToDuration(final int x, final int y, @IntRange(from = 0) final int page, final float zoom, final long durationMs, long delayMs) {
        // A page outside the active pair is selected first, resetting its zoom, and the delay lets
        // that switch start; an active page needs no delay.
        if (!isActivePage(page)) {
            setPageSelected(page, false);
        } else {
            delayMs = 0;
        }
        documentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                final PointF center = new PointF(x, y);
                MatrixUtils.transformPoint(center, computePageMatrix(page, null));

                // zoomFactor is read at run time, after any page switch; e.g. zoom 3 over
                // zoomFactor 1.5 gives scale 2, so a 1000x800 view maps to a 500x400 rect around
                // the centre.
                final float scale = zoom / zoomFactor;
                final int width = (int) (viewWidth / scale);
                final int height = (int) (viewHeight / scale);
                RectF pagePoint = new RectF(center.x - width / 2, center.y - height / 2, center.x + width / 2, center.y + height / 2);
                scrollRectIntoView(pagePoint, page, durationMs);
            }
        }, delayMs);
    }

    @Override
    public void animateRectIntoPage(@NonNull final RectF rect, @IntRange(from = 0) final int page, final long durationMS) {
        final int pairedPage = getPairedPage(currentPage);
        // A page outside the active pair is selected first without animation, and the zoom waits
        // 500 ms for that.
        long delayMs = currentPage == page || page == pairedPage ? 0 : 500;
        if (delayMs != 0) {
            setPageSelected(page, false);
        }

        documentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                RectF pagePoint = new RectF();
                // Maps the page rect through the page matrix into a new rect, leaving the caller's
                // rect untouched.
                MatrixUtils.transformRectTo(rect, pagePoint, computePageMatrix(page, null));
                scrollRectIntoView(pagePoint, page, durationMS);
            }
        }, delayMs);
    }

    @Override
    protected final void scrollRectIntoView(@NonNull RectF pagePoint, @IntRange(from = 0) int page, long durationMs) {
        // Keeps the zoom target within the pair's edges.
        animateRect(pagePoint, page, durationMs, true);
    }

    @Override
    protected final void setViewportRect(@NonNull RectF rect) {
        // Zero duration and no edge clamp: the rect is applied to the current page as given.
        animateRect(rect, currentPage, 0, false);
    }

    /**
     * Scrolls to the rectangle in page space.
     */
    private void animateRect(@NonNull RectF rect, @IntRange(from = 0) int page, long durationMs, boolean keepZoom) {
        // Convert rect to our scroll container.
        RectF currentViewport = new RectF(0, 0, viewWidth, viewHeight);
        // The page's position without its per-page offsets is added to the rect in place, so the
        // caller's RectF is changed.
        int offsetX = getPageLeft(page) - getPageScrollOffset(page);
        int offsetY = getPageTop(page) - getPageSpacing(page);
        rect.left += offsetX;
        rect.right += offsetX;
        rect.top += offsetY;
        rect.bottom += offsetY;

        if (keepZoom) {
            // Don't scroll over the edge of the pages.
            final int startX = Math.min(scrollOffsetX, 0);
            // Bounds run from the pair's leftmost and topmost offset, or 0, to the zoomed pair
            // size, or the view size if larger.
            final int startY = Math.min(scrollOffsetY, 0);
            final int endX = (int) Math.max(getPairWidth(page) * zoomFactor, viewWidth);
            final int endY = (int) Math.max(getPairHeight(page) * zoomFactor, viewHeight);
            RectF maxScrollRect = new RectF(startX, startY, endX, endY);
            GraphicsUtils.fitInside(rect, maxScrollRect);
        }

        // Zooms from the whole viewport to the shifted rect, starting from the current zoomFactor.
        zoomAnimator.startZoomToRect(currentViewport, rect, zoomFactor, durationMs);
    }

    private boolean isActivePage(@IntRange(from = 0) int page) {
        // Only these two pages use zoomFactor and scrollOffsetX/Y.
        return page == currentPage || page == getPairedPage(currentPage);
    }

    /**
     * Zooms to the page element at the given view coordinates, if there is one.
     */
    private boolean zoomToPageRectAt(int page, int x, int y) {
        PageLayout layout = documentView.getPageLayout(page);
        // No view means nothing to hit-test.
        if (layout == null) return false;

        // Tap to page-local coordinates: add the document view's scroll, subtract the page's
        // position.
        final int pageX = x + documentView.getScrollX() - getPageLeft(page);
        final int pageY = y + documentView.getScrollY() - getPageTop(page);
        RectF hitNode = layout.getRectAt(pageX, pageY);
        if (hitNode != null) {
            scrollRectIntoPage(hitNode, page);
            return true;
        }
        return false;
    }

    @Override
    protected final void scrollRectIntoPage(@NonNull RectF rect, @IntRange(from = 0) int page) {
        final boolean isRight = getPageSide(page) == PageSide.RIGHT;
        // A right page's origin is moved left by pairSpacing here, and the pivot is shifted back
        // by pairSpacing / toScale below.
        int pageLeft = getPageLeft(page) - getPageScrollOffset(page) - (isRight ? pairSpacing : 0);
        int pageTop = getPageTop(page) - getPageSpacing(page);

        // Put the rect in the center of the view.
        int newLeft = PageAnimator.computePivot((int) rect.left + pageLeft, (int) rect.right + pageLeft, 0, viewWidth);
        int newTop = PageAnimator.computePivot((int) rect.top + pageTop, (int) rect.bottom + pageTop, 0, viewHeight);
        // Target zoom fits the rect's width to the view width; e.g. zoomFactor 1, viewWidth 1000,
        // rect width 400 gives 2.5.
        float toScale = zoomFactor * viewWidth / rect.width();

        // Shift right pages back by the margin.
        zoomAnimator.startZoom(newLeft + (isRight ? pairSpacing / toScale : 0f), newTop, zoomFactor, toScale);
    }

    /**
     * Returns true if the page is already scrolled into place, otherwise optionally starts scrolling to it.
     */
    private boolean scrollToPageIfNeeded(@IntRange(from = 0) int page, boolean animate, boolean animated) {
        // In place means the document view's scroll equals the page's scroll offset and spacing
        // exactly.
        final int dx = getPageScrollOffset(page) - documentView.getScrollX();
        final int dy = getPageSpacing(page) - documentView.getScrollY();
        if (dx != 0 || dy != 0) {
            // animate starts a scroll there, 200 ms if animated else instant; the result still
            // reports not in place.
            if (animate) {
                overScroller.startScroll(documentView.getScrollX(), documentView.getScrollY(), dx, dy, animated ? 200 : 0);
                ViewUtils.invalidateOnAnimation(documentView);
            }
            return false;
        }
        return true;
    }

    final boolean isCentered() {
        // Only checks; starts no scroll.
        return alignZoomedPages(false, true);
    }

    /**
     * Makes sure zoomed pages will not end up in unwanted places.
     * @param animate If true starts scrolling towards the aligned position. If false just informs about page alignment.
     * @return true if the pages are already aligned, false otherwise.
     */
    private boolean alignZoomedPages(boolean animate, boolean animated) {
        final int rawScrollX = scrollOffsetX;
        final int rawScrollY = scrollOffsetY;

        // Calculate final position if animate would be invoked.
        final int columnMargin = isSinglePage(currentPage) ? 0 : this.pairSpacing;
        final int totalWidth = (int) (getPairWidth(currentPage) * zoomFactor) + columnMargin;
        final int totalHeight = (int) (getPairHeight(currentPage) * zoomFactor);
        final int scrollFinalY;
        final int scrollFinalX;
        // A pair narrower than the view is centred, a wider one keeps its offset; e.g. viewWidth
        // 1000, pair 800 at zoom 1 plus pairSpacing 20 gives (1000 - 820) / 2 = 90.
        if (totalWidth <= viewWidth) {
            scrollFinalX = (viewWidth - totalWidth) / 2;
        } else {
            scrollFinalX = rawScrollX;
        }
        if (totalHeight <= viewHeight) {
            scrollFinalY = (viewHeight - totalHeight) / 2;
        } else {
            scrollFinalY = rawScrollY;
        }

        // More than 0.01 below baseZoom is never aligned; animating runs canScroll at the view
        // centre, which, while pageSettled, zooms back to baseZoom.
        if (zoomFactor + 0.01f < baseZoom) {
            if (animate) {
                canScroll(viewWidth / 2, viewHeight / 2);
            }
            return false;
        }

        if (rawScrollX != scrollFinalX || rawScrollY != scrollFinalY) {
            if (animate) {
                // Animates scrollOffsetX/Y to the aligned position, 200 ms if animated else
                // instant.
                scroller.startScroll(rawScrollX, rawScrollY, scrollFinalX - rawScrollX, scrollFinalY - rawScrollY, animated ? 200 : 0);
                ViewUtils.invalidateOnAnimation(documentView);
            }
            return false;
        }
        return true;
    }

    /**
     * slack is the view width minus zoomed pair width and gap, and the offset ranges over
     * [min(slack, 0), max(slack, 0)]; e.g. viewWidth 1000 with a 1500 pair gives [-500, 0], with
     * an 800 pair [0, 200].
     */
    final int getMinScrollX() {
        final float xMin = viewWidth - getPairWidth(currentPage) * zoomFactor - (isSinglePage(currentPage) ? 0 : pairSpacing);
        return (int) Math.min(xMin, 0);
    }

    final int getMaxScrollX() {
        final float xMax = viewWidth - getPairWidth(currentPage) * zoomFactor - (isSinglePage(currentPage) ? 0 : pairSpacing);
        return (int) Math.max(xMax, 0);
    }

    /**
     * Same range rule vertically, without a gap.
     */
    final int getMinScrollY() {
        final float yMin = viewHeight - getPairHeight(currentPage) * zoomFactor;
        return (int) Math.min(yMin, 0);
    }

    final int getMaxScrollY() {
        final float yMax = viewHeight - getPairHeight(currentPage) * zoomFactor;
        return (int) Math.max(yMax, 0);
    }

    /**
     * Sets the current page, resetting zoom and relayouting the previous pages if it is not active yet.
     */
    final void updateCurrentPage(@IntRange(from = 0) int page) {
        // Switching within the active pair keeps zoom and offsets; only a new pair resets them.
        boolean notZoomed = !isActivePage(page);
        if (notZoomed) {
            zoomFactor = baseZoom;

            int leftPage = getPairLeader(page);
            int dominantPage = getDominantPage(page);
            // Computed before currentPage changes, while the page is still inactive, so
            // getPageLeft/Top return the unzoomed centred position rather than one based on the
            // old offsets.
            scrollOffsetX = getPageLeft(leftPage) - getPageScrollOffset(leftPage);
            scrollOffsetY = getPageTop(dominantPage) - getPageSpacing(dominantPage);
        }

        // Force-refresh current page nodes (just for consistency).
        final int previousPage = currentPage;
        currentPage = page;

        if (notZoomed) {
            // The old pair is now inactive and is remeasured and placed at baseZoom.
            final PageLayout oldLeft = documentView.getPageLayout(previousPage);
            if (oldLeft != null) {
                layoutPageSized(oldLeft, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
                layoutPage(oldLeft);
            }
            final PageLayout oldRight = documentView.getPageLayout(getPairedPage(previousPage));
            if (oldRight != null) {
                layoutPageSized(oldRight, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
                layoutPage(oldRight);
            }
        }
    }

    @Override
    public boolean isZoomed() {
        // Reports the pinch flag, not whether zoomFactor differs from baseZoom.
        return isScrolling;
    }

    /**
     * Clamps the view rectangle to the aspect frame.
     */
    @Override
    @NonNull
    public RectF convertToPage(@NonNull RectF view) {
        RectF result = new RectF(view);

        // Follow the snap-to strategy we're using.
        int leadingPage = getCurrentPage();
        int height = (int) (getPairHeight(leadingPage) * zoomFactor);
        int width = (int) (getPairWidth(leadingPage) * zoomFactor);

        // If the zoomed pair is shorter than the rect, it is moved by its top plus half the
        // excess; otherwise it is pushed inside [0, height]; e.g. height 2000, top -50 gives dy
        // 50; top 1500, bottom 2300 gives dy -300.
        final float dy = height < view.height()
                ? -(result.top + (int) (view.height() - height) / 2)
                : -Math.min(result.top, Math.max(view.bottom - height, 0));

        // Same rule horizontally with the zoomed pair width.
        final float dx = width < view.width()
                ? -(result.left + (int) (view.width() - width) / 2)
                : -Math.min(result.left, Math.max(view.right - width, 0));

        // Transform back.
        result.top += dy;
        result.bottom += dy;
        result.left += dx;
        result.right += dx;

        return result;
    }

    @Override
    public void restoreState(@NonNull final PageViewState state) {
        // Marks this restore as current; a later restore replaces it, so only the matching
        // runnable clears it.
        pendingState = state;
        // Jumps to the saved page without animation; the zoom part runs after posting.
        setPageSelected(state.page, false);
        documentView.post(new Runnable() {
            @Override
            public void run() {
                if (pendingState == state) {
                    pendingState = null;
                }

                // At base zoom the page selection alone restores the view.
                if (state.zoom == baseZoom) {
                    return;
                }

                // Respect zoom-level.
                PointF center = GraphicsUtils.centerOf(state.viewportRect);
                MatrixUtils.transformPoint(center, computePageMatrix(state.page, null));
                // A viewport with the saved zoom is state.zoom / zoomFactor times smaller than the
                // view: going from zoom 1 to zoom 2 a 1000x800 view covers 500x400.
                final int width = (int) (viewWidth * zoomFactor / state.zoom);
                final int height = (int) (viewHeight * zoomFactor / state.zoom);
                RectF vp = new RectF(
                        center.x - width / 2,
                        center.y - height / 2,
                        center.x + width / 2,
                        center.y + height / 2);

                // The rect is clamped into the pair by convertToPage, then applied instantly to
                // the current page by setViewportRect.
                setViewportRect(convertToPage(vp));
            }
        });
    }
}
