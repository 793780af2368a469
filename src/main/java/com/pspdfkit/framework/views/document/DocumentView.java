package com.pspdfkit.framework.views.document;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.Commands;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.events.Events;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsManager;
import com.pspdfkit.framework.AnnotationEditingControllerImpl;
import com.pspdfkit.framework.AnnotationModeController;
import com.pspdfkit.framework.AnnotationPreferences;
import com.pspdfkit.framework.ContinuousScrollLayout;
import com.pspdfkit.framework.ContinuousScroller;
import com.pspdfkit.framework.DeviceUtils;
import com.pspdfkit.framework.DrawableProviderManager;
import com.pspdfkit.framework.GestureDispatcher;
import com.pspdfkit.framework.GestureDispatcher2;
import com.pspdfkit.framework.GestureHandler;
import com.pspdfkit.framework.GestureType;
import com.pspdfkit.framework.HorizontalPageLayout;
import com.pspdfkit.framework.PageScrollerBase;
import com.pspdfkit.framework.PdfPageView;
import com.pspdfkit.framework.VerticalPageLayout;
import com.pspdfkit.framework.ViewUtils;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.utils.Size;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Shows the pages of a document. The page layout chosen from the configuration places and sizes
 * the pages, scrolls between them and zooms them; this view creates a {@link PageLayout} for each
 * page in view and turns touches into scrolling, zooming and taps on the pages.
 */
public class DocumentView extends ViewGroup {
    /** Gap between page slots. */
    private static final int PAGE_MARGIN_DP = 16;
    /**
     * The zoom range handed to every page layout.
     */
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 10f;

    @Nullable private PdfDocument document;
    @Nullable private PdfConfiguration configuration;
    @Nullable private EventBus eventBus;
    @Nullable private PdfPageView.PageTouchListener pageTouchListener;
    @Nullable private AnnotationPreferences annotationPreferences;
    @Nullable private Disposable showPageSubscription;
    /** The annotation creation mode, which gives each page shown a handler of its tool. */
    @Nullable private AnnotationModeController annotationModeController;
    /** Follows the selected annotation of the pages' editors. */
    @Nullable private AnnotationEditingControllerImpl annotationEditingController;

    /** Places and moves the pages; null until this view has a size. */
    @Nullable private PageScrollerBase pageLayout;
    /** The viewport, or else the page, to show once the page layout exists. */
    @Nullable private PageScrollerBase.PageViewState pendingState;
    /**
     * -1 means no page is waiting. Only used while pageLayout is null.
     */
    private int pendingPage = -1;

    /**
     * Keyed by page index. Holds only the pages that overlapped the viewport at the last refresh.
     */
    @NonNull private final SparseArray<PageLayout> pageLayouts = new SparseArray<>();

    /** The providers of drawables shown over the pages. */
    @NonNull public final DrawableProviderManager drawableProviders = new DrawableProviderManager(new DrawableProviderManager.ProviderChangeListener() {
        @Override
        public void onProvidersChanged() {
            // Only pages in view are updated here. Pages created later get their providers in
            // refreshPageViews.
            for (int i = 0; i < pageLayouts.size(); i++) {
                pageLayouts.valueAt(i).getPageView().setDrawableProviders(drawableProviders.getProvidersForPage(pageLayouts.keyAt(i)));
            }
        }
    });
    private boolean scrollingEnabled = true;
    private boolean zoomingEnabled = true;
    private int reportedPage = -1;
    /**
     * -1 and 0 stand for nothing reported yet, so the first refresh posts the current page and any
     * non-zero zoom.
     */
    private float reportedZoom = 0;

    @NonNull private final GestureHandler scrollGestures;
    @NonNull private final ScaleGestureDetector scaleGestures;
    @NonNull private final GestureDispatcher2 pageGestures;

    public DocumentView(@NonNull Context context) {
        super(context);
        // A ViewGroup skips its own drawing by default. This turns it on.
        setWillNotDraw(false);
        scrollGestures = new GestureHandler(context, new ScrollGestureListener());
        // Long presses are left to pageGestures, which routes them to the page under the finger.
        scrollGestures.longPressEnabled = false;
        scrollGestures.doubleTapEnabled = true;
        scaleGestures = new ScaleGestureDetector(context, new ScaleGestureListener());
        pageGestures = new GestureDispatcher2(context);
        final PageGestureRouter router = new PageGestureRouter();
        pageGestures.setRecognizers(GestureType.Tap, router);
        pageGestures.setRecognizers(GestureType.LongPress, router);
        annotationPreferences = new AnnotationPreferences(context, new AnnotationDefaultsManager(context));
    }

    /**
     * Shows the document. Taps and long presses on its pages go to the touch listener, in PDF
     * coordinates of the page.
     */
    public void setDocument(@NonNull PdfDocument document, @NonNull PdfConfiguration configuration, @NonNull EventBus eventBus,
                            @NonNull PdfPageView.PageTouchListener pageTouchListener) {
        this.document = document;
        this.configuration = configuration;
        this.eventBus = eventBus;
        this.pageTouchListener = pageTouchListener;
        // If not yet attached, onAttachedToWindow subscribes instead. subscribeToCommands never
        // subscribes twice.
        if (ViewCompat.isAttachedToWindow(this)) {
            subscribeToCommands();
        }
        // Without a size yet, the first onLayout creates the page layout.
        if (getWidth() > 0 && getHeight() > 0) {
            createPageLayout(getWidth(), getHeight());
        }
    }

    @Nullable
    public PdfDocument getDocument() {
        return document;
    }

    @Nullable
    public EventBus getEventBus() {
        return eventBus;
    }

    @Nullable
    public AnnotationPreferences getAnnotationPreferences() {
        return annotationPreferences;
    }

    public int getPageCount() {
        return document == null ? 0 : document.getPageCount();
    }

    /** The current page, or -1 before the pages are laid out. */
    @IntRange(from = -1)
    public int getPage() {
        return pageLayout == null ? -1 : pageLayout.getCurrentPage();
    }

    /** Shows the page, scrolling there when animate is set and it is close. */
    public void setPage(@IntRange(from = 0) int pageIndex, boolean animate) {
        if (pageLayout == null) {
            // The page asked for now replaces any viewport waiting to be restored.
            pendingState = null;
            pendingPage = pageIndex;
        } else if (animate) {
            pageLayout.setCurrentPage(pageIndex);
        } else {
            pageLayout.setPageSelected(pageIndex, false);
        }
    }

    /** The zoom of the page relative to its size fitted to this view. */
    public float getZoomScale(@IntRange(from = 0) int pageIndex) {
        return pageLayout == null ? 1f : pageLayout.getPageScale(pageIndex);
    }

    /** Zooms so that the rect (in PDF coordinates of the page) fills the view. */
    public void zoomTo(@NonNull RectF rect, @IntRange(from = 0) int pageIndex, long durationMs) {
        if (pageLayout != null) {
            // Passes a copy, so the caller's rect is not handed over.
            pageLayout.animateRectIntoPage(new RectF(rect), pageIndex, durationMs);
        }
    }

    /**
     * Scrolls the rect (in PDF coordinates of the page) into view, zooming out if it does not fit
     * (or, with zoomFirst, whenever the page or rect is not fully shown).
     */
    public void scrollToRect(@NonNull RectF rect, @IntRange(from = 0) int pageIndex, long durationMs, boolean zoomFirst) {
        if (pageLayout != null) {
            pageLayout.animateRectIntoPageSmooth(rect, pageIndex, durationMs, zoomFirst);
        }
    }

    /** The page layout of the page, or null if the page is not in view. */
    @Nullable
    public PageLayout getPageLayout(int pageIndex) {
        return pageLayouts.get(pageIndex);
    }

    public void setAnnotationModeController(@Nullable AnnotationModeController annotationModeController) {
        this.annotationModeController = annotationModeController;
    }

    @Nullable
    public AnnotationEditingControllerImpl getAnnotationEditingController() {
        return annotationEditingController;
    }

    public void setAnnotationEditingController(@Nullable AnnotationEditingControllerImpl annotationEditingController) {
        this.annotationEditingController = annotationEditingController;
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    public void setZoomingEnabled(boolean enabled) {
        zoomingEnabled = enabled;
    }

    /** The viewport, in PDF coordinates of the current page, with the page and its zoom. */
    @Nullable
    public PageScrollerBase.PageViewState getViewState() {
        // Before the layout exists, a state given to restoreViewState is handed back unchanged.
        return pageLayout != null ? pageLayout.getViewState() : pendingState;
    }

    /** Shows the viewport that {@link #getViewState()} gave, once the pages are laid out. */
    public void restoreViewState(@NonNull PageScrollerBase.PageViewState state) {
        if (pageLayout != null) {
            pageLayout.restoreState(state);
        } else {
            pendingState = state;
        }
    }

    /** The matrix from PDF coordinates of the page to the coordinates of its page layout. */
    @NonNull
    public Matrix computePageMatrix(@IntRange(from = 0) int pageIndex, @Nullable Matrix out) {
        if (pageLayout == null) {
            // Without a layout, the matrix is the identity. out is reused when given.
            final Matrix matrix = out != null ? out : new Matrix();
            matrix.reset();
            return matrix;
        }
        return pageLayout.computePageMatrix(pageIndex, out);
    }

    /** Sets the matrix from PDF coordinates of the page to the coordinates of this view. */
    public void getPageMatrix(@IntRange(from = 0) int pageIndex, @NonNull Matrix out) {
        computePageMatrix(pageIndex, out);
        if (pageLayout != null) {
            // Page layout coordinates become view coordinates: add the page's position in the
            // content, then take off the scroll.
            out.postTranslate(pageLayout.getPageLeft(pageIndex) - getScrollX(), pageLayout.getPageTop(pageIndex) - getScrollY());
        }
    }

    /** Called by the page layout while it scrolls across pages. */
    public void onPageScrolled(@IntRange(from = 0) int pageIndex) {
        refreshPageViews();
    }

    /**
     * Creates the page layouts of the pages in view, drops the others, places them and reports a
     * change of page or zoom on the event bus.
     */
    public void refreshPageViews() {
        // All of these are set by setDocument and the first layout. Before that, there is nothing
        // to show.
        if (pageLayout == null || document == null || configuration == null || eventBus == null || pageTouchListener == null) {
            return;
        }
        // The viewport in content coordinates, the space the page positions are in.
        final RectF viewport = new RectF(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
        for (int i = 0; i < document.getPageCount(); i++) {
            final Size size = pageLayout.getPageSize(i);
            final float scale = pageLayout.getPageScale(i);
            final int left = pageLayout.getPageLeft(i);
            final int top = pageLayout.getPageTop(i);
            // A page is in view when its scaled rect overlaps the viewport at all, even by a
            // sliver.
            final boolean visible = RectF.intersects(viewport, new RectF(left, top, left + size.width * scale, top + size.height * scale));
            PageLayout page = pageLayouts.get(i);
            if (visible && page == null) {
                page = new PageLayout(this, document, i, configuration, eventBus, pageTouchListener);
                page.getPageView().setDrawableProviders(drawableProviders.getProvidersForPage(i));
                pageLayouts.put(i, page);
                addView(page);
            } else if (!visible && page != null) {
                // The page leaves the view tree before it is released.
                pageLayouts.remove(i);
                removeView(page);
                page.release();
                page = null;
            }
            if (page != null) {
                // Every page in view is measured and placed on each refresh, since its scale and
                // position may have changed.
                pageLayout.layoutPageSized(page, MeasureSpec.EXACTLY, MeasureSpec.EXACTLY);
                pageLayout.layoutPage(page);
                // Only a page without a mode handler gets one. New pages get the current tool and
                // existing handlers are kept.
                if (annotationModeController != null && page.getModeHost().getCurrentModeHandler() == null) {
                    annotationModeController.attachToPage(page);
                }
            }
        }

        final int page = pageLayout.getCurrentPage();
        final float zoom = pageLayout.getPageScale(page);
        // Events go out only on a change, not on every scroll step.
        if (page != reportedPage) {
            reportedPage = page;
            eventBus.post(new Events.OnPageChanged(page));
        }
        if (zoom != reportedZoom) {
            reportedZoom = zoom;
            eventBus.post(new Events.OnZoomScaleFactorChanged(document, page, zoom));
        }
    }

    private void createPageLayout(int width, int height) {
        if (document == null || configuration == null) {
            return;
        }
        // Read before the layout is replaced. It then comes from the old layout, or the pending
        // state, so the viewport survives a resize.
        final PageScrollerBase.PageViewState state = getViewState();
        final int margin = ViewUtils.dpToPx(getContext(), PAGE_MARGIN_DP);
        final boolean vertical = configuration.getScrollDirection() == PageScrollDirection.VERTICAL;
        if (DeviceUtils.shouldShowDoublePage(getContext(), document, configuration)) {
            // Facing pages fit the view both ways, the first page stands alone, and the pages of a
            // pair sit a small gap apart.
            pageLayout = vertical
                    ? new ContinuousScrollLayout(this, width, height, MIN_ZOOM, MAX_ZOOM, margin, true, false, true)
                    : new ContinuousScroller(this, width, height, MIN_ZOOM, MAX_ZOOM, margin, true, false, true);
        } else {
            // The fit mode only applies to the single-page layouts.
            final boolean fitToWindow = configuration.getFitMode() == PageFitMode.FIT_TO_SCREEN;
            pageLayout = vertical
                    ? new VerticalPageLayout(this, width, height, MIN_ZOOM, MAX_ZOOM, margin, fitToWindow)
                    : new HorizontalPageLayout(this, width, height, MIN_ZOOM, MAX_ZOOM, margin, fitToWindow);
        }
        // The pending state has been taken into state and must not be restored twice.
        pendingState = null;
        // Pages laid out by the old layout are all dropped. refreshPageViews creates them again
        // for the new one.
        for (int i = 0; i < pageLayouts.size(); i++) {
            removeView(pageLayouts.valueAt(i));
            pageLayouts.valueAt(i).release();
        }
        pageLayouts.clear();
        // A saved viewport wins over a pending page. Either one is used only once.
        if (state != null) {
            pageLayout.restoreState(state);
        } else if (pendingPage >= 0) {
            pageLayout.setPageSelected(pendingPage, false);
        }
        pendingPage = -1;
        refreshPageViews();
        ViewUtils.invalidateOnAnimation(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent offers. Pages get exact sizes from the page layout.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        if (pageLayout != null) {
            for (int i = 0; i < pageLayouts.size(); i++) {
                pageLayout.layoutPageSized(pageLayouts.valueAt(i), MeasureSpec.EXACTLY, MeasureSpec.EXACTLY);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int height = b - t;
        // A new page layout is built only for a real, non-empty size change. Otherwise the pages
        // are only placed again.
        if (width > 0 && height > 0 && (pageLayout == null || pageLayout.getViewWidth() != width || pageLayout.getViewHeight() != height)) {
            createPageLayout(width, height);
        } else if (pageLayout != null) {
            for (int i = 0; i < pageLayouts.size(); i++) {
                pageLayout.layoutPage(pageLayouts.valueAt(i));
            }
        }
    }

    @Override
    public void computeScroll() {
        // Keeps asking for frames while the layout animates. The scrolling advances frame by
        // frame.
        if (pageLayout != null && pageLayout.isAnimating()) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before there is a layout, returning false gives up the rest of the gesture.
        if (pageLayout == null) {
            return false;
        }
        // The scale detector sees the event first, so isInProgress is current when the scroll
        // listener checks it.
        if (zoomingEnabled) {
            scaleGestures.onTouchEvent(event);
        }
        pageGestures.handleTouchEvent(event);
        scrollGestures.onTouchEvent(event);
        // Every event is consumed while a layout exists, so this view keeps the whole gesture.
        return true;
    }

    /** Shows the pages that ShowPage commands on the event bus ask for. */
    private void subscribeToCommands() {
        // At most one subscription at a time. It is disposed on detach.
        if (eventBus != null && showPageSubscription == null) {
            showPageSubscription = eventBus.eventsWithTypeMainThread(Commands.ShowPage.class).subscribe(new Consumer<Commands.ShowPage>() {
                @Override
                public void accept(Commands.ShowPage command) {
                    // A quick snap jumps to the page without animating.
                    setPage(command.pageIndex, !command.quickSnap);
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        subscribeToCommands();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (showPageSubscription != null) {
            // Disposed so the event bus no longer holds on to this view after detach.
            showPageSubscription.dispose();
            showPageSubscription = null;
        }
        // The pages give back their bitmaps; they render again if this view is shown again.
        for (int i = 0; i < pageLayouts.size(); i++) {
            pageLayouts.valueAt(i).release();
        }
    }

    /** Moves and zooms the pages with drags, flings and double taps. */
    private final class ScrollGestureListener extends GestureHandler.GestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return pageLayout != null && pageLayout.resetFling();
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Drags with more than one finger, or during a pinch, are left to zooming.
            if (pageLayout == null || !scrollingEnabled || scaleGestures.isInProgress() || e2.getPointerCount() > 1) {
                return false;
            }
            return pageLayout.scrollBy((int) distanceX, (int) distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (pageLayout == null || !scrollingEnabled || scaleGestures.isInProgress()) {
                return false;
            }
            // The layouts take the direction the content scrolls, against the finger.
            return pageLayout.flingBy((int) -velocityX, (int) -velocityY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return pageLayout != null && zoomingEnabled && pageLayout.canScroll((int) e.getX(), (int) e.getY());
        }

        @Override
        public void onUp(MotionEvent e) {
            // Lets the page settle into place once the gesture is over.
            if (pageLayout != null) {
                pageLayout.setZoomed(true);
            }
        }
    }

    /** Pinch zoom around the focus of the fingers. */
    private final class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return pageLayout != null && pageLayout.zoomAtPoint(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return pageLayout != null && pageLayout.animateZoomAtPoint(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (pageLayout != null) {
                // When the pinch ends, the zoom is fixed at the current page's scale.
                pageLayout.setZoom(pageLayout.getPageScale(pageLayout.getCurrentPage()));
            }
        }
    }

    /**
     * Hands taps and long presses to the gesture receiver of the page under the finger, in the
     * coordinates of that page's view.
     */
    private final class PageGestureRouter extends GestureDispatcher {
        @Nullable private PageLayout target;

        @Nullable
        private MotionEvent toPage(@NonNull MotionEvent event) {
            // No page under the down, or that page has since been removed, so the gesture is
            // dropped.
            if (target == null || target.getParent() != DocumentView.this) {
                return null;
            }
            // A copy, so the original event keeps view coordinates for the other detectors.
            final MotionEvent pageEvent = MotionEvent.obtain(event);
            // View coordinates, plus the scroll, give content coordinates; minus the page's
            // position, they give page coordinates.
            pageEvent.offsetLocation(getScrollX() - target.getLeft(), getScrollY() - target.getTop());
            return pageEvent;
        }

        @Override
        public void onDown(MotionEvent e) {
            // Reset on every down, so a gesture never reaches the page of an earlier one.
            target = null;
            // The touch point in content coordinates, the space the page bounds are in.
            final float x = e.getX() + getScrollX();
            final float y = e.getY() + getScrollY();
            for (int i = 0; i < pageLayouts.size(); i++) {
                final PageLayout page = pageLayouts.valueAt(i);
                // Bounds are half-open. If pages overlap, the last match in key order, the highest
                // index, wins.
                if (x >= page.getLeft() && x < page.getRight() && y >= page.getTop() && y < page.getBottom()) {
                    target = page;
                }
            }
            final MotionEvent pageEvent = toPage(e);
            if (pageEvent != null) {
                target.getPageView().getGestureReceiver().onDown(pageEvent);
            }
        }

        @Override
        public boolean wantsGesture(GestureType type, MotionEvent e) {
            final MotionEvent pageEvent = toPage(e);
            return pageEvent != null && target.getPageView().getGestureReceiver().wantsGesture(type, pageEvent);
        }

        @Override
        public void onSingleTapUp(MotionEvent e) {
            final MotionEvent pageEvent = toPage(e);
            if (pageEvent != null) {
                target.getPageView().getGestureReceiver().onSingleTapUp(pageEvent);
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            final MotionEvent pageEvent = toPage(e);
            return pageEvent != null && target.getPageView().getGestureReceiver().onSingleTapConfirmed(pageEvent);
        }

        @Override
        public boolean onLongPress(MotionEvent e) {
            final MotionEvent pageEvent = toPage(e);
            return pageEvent != null && target.getPageView().getGestureReceiver().onLongPress(pageEvent);
        }
    }
}
