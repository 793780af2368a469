/*
 * Holds the shared contract and state for scroll-and-zoom layouts over a DocumentView: view size,
 * zoom limits, a debounced layout timer and a parcelable view state. setViewSize shifts the
 * viewport by how far the view moved, clears settled and restarts the 50 ms main-thread timer that
 * calls onLayoutTimeout. getViewState and restoreState round-trip a viewport in PDF page points.
 * The first maps through the inverse of computePageMatrix. The second, in a posted runnable, maps
 * the saved centre back to view pixels, sizes a rect by view size over zoom, and scrolls it into
 * view. Subclasses supply the geometry through the abstract methods.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.utils.Size;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.util.concurrent.TimeUnit;

public abstract class PageScrollerBase {
    protected final float baseZoom;
    protected final int padding;
    /**
     * Subscription of the latest layout timer. It is replaced on each restart.
     */
    @Nullable
    public Disposable pendingLayout = null;
    /**
     * Set by restoreState until its posted runnable has run. Meanwhile getViewState returns it
     * unchanged, so saving during a restore keeps the restored state.
     */
    @Nullable
    protected PageViewState pendingState;
    /**
     * Cleared by setViewSize. Only isSettled reads it here.
     */
    protected boolean settled = false;
    protected final float minZoom;
    protected final float maxZoom;
    /**
     * The view's last left and top positions, as taken from getLeft and getTop in setViewSize.
     */
    @IntRange(from = 0)
    protected int lastScrollX;
    @IntRange(from = 0)
    protected int lastScrollY;
    /**
     * Change in the view's left and top since the previous setViewSize.
     */
    protected int scrollDeltaX;
    protected int scrollDeltaY;
    /**
     * A timer Completable built once. Each subscribe starts a fresh 50 ms countdown on the main
     * thread.
     */
    private final Completable layoutDelay;
    private final Action layoutAction;
    @NonNull
    protected final DocumentView documentView;
    @NonNull
    protected final PdfDocument document;
    protected int viewWidth;
    protected int viewHeight;

    /**
     * Viewport in PDF page points, page index and page scale. It is written and read in the order
     * rect, page, zoom, and both sides must keep that order.
     */
    public static final class PageViewState implements Parcelable {
        public static final Creator<PageViewState> CREATOR = new Creator<PageViewState>() {
            @Override
            public final PageViewState[] newArray(int i) {
                return new PageViewState[i];
            }

            @Override
            public final PageViewState createFromParcel(Parcel parcel) {
                return new PageViewState(parcel);
            }
        };
        @NonNull
        public final RectF viewportRect;
        public final float zoom;
        public final int page;

        @Override
        public final int describeContents() {
            return 0;
        }

        public PageViewState(@NonNull RectF rectF, @IntRange(from = 0) int i, float f) {
            this.viewportRect = rectF;
            this.zoom = f;
            this.page = i;
        }

        public PageViewState(@NonNull Parcel parcel) {
            this.viewportRect = (RectF) parcel.readParcelable(RectF.class.getClassLoader());
            this.page = parcel.readInt();
            this.zoom = parcel.readFloat();
        }

        @Override
        public final void writeToParcel(Parcel parcel, int i) {
            parcel.writeParcelable(this.viewportRect, i);
            parcel.writeInt(this.page);
            parcel.writeFloat(this.zoom);
        }
    }

    public abstract boolean animateZoomAtPoint(float f, float f2, float f3);

    public abstract boolean zoomAtPoint(float f, float f2, float f3);

    public abstract void animateRectIntoPage(@NonNull RectF rectF, @IntRange(from = 0) int i, long j);

    public abstract void animateRectIntoPageSmooth(@NonNull RectF rectF, @IntRange(from = 0) int i, long j, boolean z);

    public abstract void animateTo(int i, int i2, @IntRange(from = 0) int i3, float f, long j);

    protected abstract void animateToDuration(int i, int i2, @IntRange(from = 0) int i3, float f, long j, long j2);

    public abstract boolean canScroll(int i, int i2);

    @NonNull
    public abstract RectF convertToPage(@NonNull RectF rectF);

    public abstract int getContentHeight();

    public abstract int getContentWidth();

    @IntRange(from = -1)
    public abstract int getCurrentPage();

    public abstract int getMaxScrollOffset();

    public abstract int getMinScrollOffset();

    public abstract int getPageAtOffset(int i, int i2);

    @IntRange(from = -1)
    public abstract int getPairedPage(@IntRange(from = -1) int i);

    public abstract boolean isAnimating();

    public abstract boolean isZoomed();

    public abstract void jumpTo(int i, int i2, int i3);

    public abstract void layoutPage(@NonNull PageLayout pageLayout);

    public abstract void layoutPageSized(@NonNull PageLayout pageLayout, int i, int i2);

    public abstract void onLayoutTimeout();

    public abstract boolean resetFling();

    public abstract int scrollBack();

    public abstract boolean scrollBy(int i, int i2);

    public abstract boolean flingBy(int i, int i2);

    protected abstract void scrollRectIntoPage(@NonNull RectF rectF, @IntRange(from = 0) int i);

    protected abstract void scrollRectIntoView(@NonNull RectF rectF, @IntRange(from = 0) int i, long j);

    public abstract int scrollStart();

    public abstract void setCurrentPage(@IntRange(from = 0) int i);

    public abstract void setPageSelected(@IntRange(from = 0) int i, boolean z);

    public abstract void setScrollEnabled(boolean z);

    protected abstract void setViewportRect(@NonNull RectF rectF);

    public abstract void setZoom(float f);

    public abstract void setZoomed(boolean z);

    public abstract int getPageSpacing(@IntRange(from = 0) int i);

    public abstract float getPageScale(@IntRange(from = 0) int i);

    public abstract int getPageScrollOffset(@IntRange(from = 0) int i);

    public abstract Size getPageSize(@IntRange(from = 0) int i);

    public abstract int getPageHeight(@IntRange(from = 0) int i);

    public abstract int getPageTop(@IntRange(from = 0) int i);

    public abstract int getPageLeft(@IntRange(from = 0) int i);

    public PageScrollerBase(@NonNull DocumentView documentView, int viewWidth, int viewHeight, float baseZoom, float minZoom, float maxZoom, int columnMargin) {
        assert documentView.getDocument() != null;
        // The timer and its action are created before any other field is set.
        this.layoutDelay = Completable.timer(50, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread());
        this.layoutAction = new Action() {
            @Override
            public final void run() {
                PageScrollerBase.this.onLayoutTimeout();
            }
        };
        this.pendingState = null;
        this.lastScrollX = 0;
        this.lastScrollY = 0;
        this.scrollDeltaX = 0;
        this.scrollDeltaY = 0;
        this.documentView = documentView;
        this.document = documentView.getDocument();
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        // The base zoom is taken from the zoom argument passed to this constructor.
        this.baseZoom = baseZoom;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.padding = columnMargin;
    }

    public final int getViewWidth() {
        return this.viewWidth;
    }

    public final int getViewHeight() {
        return this.viewHeight;
    }

    public final float getBaseZoom() {
        return this.baseZoom;
    }

    public final float getMinZoom() {
        return this.minZoom;
    }

    public final float getMaxZoom() {
        return this.maxZoom;
    }

    /**
     * Resets and fills the caller's matrix when one is given, otherwise allocates a new one. The
     * result maps PDF points of page i to that page's view pixels, scaled by the subclass's
     * getPageHeight over the page's PDF height.
     */
    public final Matrix computePageMatrix(@IntRange(from = 0) int i, @Nullable Matrix matrix) {
        if (matrix != null) {
            matrix.reset();
        } else {
            matrix = new Matrix();
        }
        // Scales page coordinates to view pixels and flips the y axis.
        float pageHeight = (float) getPageHeight(i);
        float f = pageHeight / this.document.getPageSize(i).height;
        matrix.setScale(f, -f);
        // After the flip, the translation maps PDF y = page height to view y = 0. With 792 pt
        // shown 698 px tall, f ≈ 0.881, so y 792 maps to -698 + 698 = 0 and y 0 maps to 698.
        matrix.postTranslate(0.0f, pageHeight);
        return matrix;
    }

    public final boolean isSettled() {
        return this.settled;
    }

    /**
     * Uses a fixed 500 ms duration.
     */
    public void scrollSmoothly(int i, int i2, @IntRange(from = 0) int i3, float f, long j) {
        animateToDuration(i, i2, i3, f, j, 500);
    }

    @NonNull
    public RectF getVisibleRect() {
        return getViewportRect();
    }

    /**
     * Returns a view-sized rect positioned at the document view scroll minus the page's left and
     * top, so it is the viewport in the page's own view pixels. For example, scrollX 1200 with
     * page left 1100 gives left 100.
     */
    @NonNull
    protected final RectF getPageRect(@IntRange(from = 0) int i) {
        RectF rectF = new RectF();
        rectF.left = (float) (this.documentView.getScrollX() - getPageLeft(i));
        rectF.top = (float) (this.documentView.getScrollY() - getPageTop(i));
        rectF.right = rectF.left + ((float) this.viewWidth);
        rectF.bottom = rectF.top + ((float) this.viewHeight);
        return rectF;
    }

    @NonNull
    public final RectF getViewportRect() {
        return getPageRect(getCurrentPage());
    }

    /**
     * The inverse page matrix turns the viewport from view pixels into PDF points, which is the
     * form PageViewState stores.
     */
    @NonNull
    public final RectF getViewportRectInPage() {
        RectF viewportRect = getViewportRect();
        MatrixUtils.inverseTransformRect(viewportRect, computePageMatrix(getCurrentPage(), null));
        return viewportRect;
    }

    /**
     * Order matters: the deltas must be taken before lastScrollX and lastScrollY are overwritten,
     * or they would be 0. For example, if the view's left moves from 0 to -50, the viewport shifts
     * 50 px left and is then resized to the new view size.
     */
    public final void setViewSize(int viewWidth, int viewHeight) {
        this.scrollDeltaX = this.documentView.getLeft() - this.lastScrollX;
        this.scrollDeltaY = this.documentView.getTop() - this.lastScrollY;
        this.lastScrollX = this.documentView.getLeft();
        this.lastScrollY = this.documentView.getTop();
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        RectF visibleRect = getVisibleRect();
        visibleRect.left += (float) this.scrollDeltaX;
        visibleRect.top += (float) this.scrollDeltaY;
        visibleRect.right = visibleRect.left + ((float) this.viewWidth);
        visibleRect.bottom = visibleRect.top + ((float) this.viewHeight);
        setViewportRect(visibleRect);
        this.settled = false;
        restartLayoutTimer();
    }

    /**
     * Returns the pending restore state when one exists. Otherwise it builds a state from the
     * current page, its scale and the viewport in page points.
     */
    @NonNull
    public final PageViewState getViewState() {
        if (this.pendingState != null) {
            return this.pendingState;
        }
        return new PageViewState(getViewportRectInPage(), getCurrentPage(), getPageScale(getCurrentPage()));
    }

    /**
     * Disposes any running timer first, so only the latest call reaches onLayoutTimeout.
     */
    protected final void restartLayoutTimer() {
        if (this.pendingLayout != null && !this.pendingLayout.isDisposed()) {
            this.pendingLayout.dispose();
        }
        this.pendingLayout = this.layoutDelay.subscribe(this.layoutAction);
    }

    /**
     * Marks the state as pending and selects its page at once. The scroll is posted to the view's
     * queue and runs on a later main-thread pass.
     */
    public void restoreState(@NonNull final PageViewState pageViewState) {
        this.pendingState = pageViewState;
        setPageSelected(pageViewState.page, false);
        this.documentView.post(new Runnable() {
            @Override
            public final void run() {
                PointF centerOf = GraphicsUtils.centerOf(pageViewState.viewportRect);
                MatrixUtils.transformPoint(centerOf, PageScrollerBase.this.computePageMatrix(pageViewState.page, null));
                // The target rect is the view size divided by the saved zoom, centred on the saved
                // centre. A 1080x1920 view at zoom 2 gives half-extents of 270 and 480.
                int i = (int) (((float) PageScrollerBase.this.viewWidth) / pageViewState.zoom);
                int i2 = (int) (((float) PageScrollerBase.this.viewHeight) / pageViewState.zoom);
                i /= 2;
                float f = (float) i;
                i2 /= 2;
                float f2 = (float) i2;
                RectF rectF = new RectF(centerOf.x - f, centerOf.y - f2, centerOf.x + f, centerOf.y + f2);
                PageScrollerBase.this.scrollRectIntoView(PageScrollerBase.this.convertToPage(rectF), pageViewState.page, 0);
                // Clears only its own state, so a newer restoreState issued meanwhile stays
                // pending.
                if (PageScrollerBase.this.pendingState == pageViewState) {
                    PageScrollerBase.this.pendingState = null;
                }
            }
        });
    }
}
