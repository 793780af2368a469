/*
 * Draws one PDF page as stacked layers and turns gestures on it into tap and touch callbacks. The
 * constructor snapshots colors and options from the configuration, then builds the page and form
 * renderers, the annotation and drawable controllers, and a composite gesture listener that lists
 * the annotation receiver ahead of page-level tap and long-press receivers. Annotation hits set
 * flags that make the following page-level tap or long-press up be skipped, so one gesture is not
 * reported twice. While attached, page-change signals are debounced into renderer refreshes;
 * onRelease disposes that subscription and releases each component.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.drawable.PdfDrawable;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Also an annotation update listener that hands every update to the annotation controller.
 */
@SuppressLint("ViewConstructor")
public final class PdfPageView extends View implements Renderable, AnnotationManager.OnAnnotationUpdatedListener
{
    public static final Integer DEFAULT_PAGE_INDEX = 1;

    /**
     * The page that is displayed by this widget.
     */
    public final int pageIndex;

    /**
     * The state of the parent page layout.
     */
    @NonNull public final PageLayout.State pageState;
    @NonNull private final PageLayout parentView;
    @ColorInt private final int backgroundColor;
    @ColorInt private final int pageColor;
    @ColorInt private final Integer borderColor;
    /**
     * Zero when form editing is not allowed for this configuration and document; otherwise the
     * form highlight color.
     */
    @ColorInt private final int fillColor;
    private final boolean invertColors;
    private final boolean toGrayscale;
    /**
     * The same list instance is handed to PageRenderer and returned by getExcludedAnnotationTypes.
     */
    private final ArrayList<AnnotationType> excludedAnnotationTypes;
    /**
     * Also registered as the first state listener, so it receives notifyListeners calls.
     */
    @NonNull private final PageTouchListener touchListener;
    @NonNull private final GestureDispatcher.CompositeGestureListener gestureReceiver;
    /**
     * Guarded by synchronizing on the list itself in addListener and notifyListeners.
     */
    @NonNull public final List<PageViewListener> listeners = new ArrayList<>();
    public PageRenderer pageRenderer;
    public FormRenderer formRenderer;

    @VisibleForTesting public AnnotationController annotationController;
    public DrawableController drawableController;

    /**
     * Set when an annotation tap was delivered; the next onTapUp clears it and reports nothing.
     */
    private boolean ignoreNextTap = false;
    /**
     * True after the touch listener declined an annotation touch; the next long-press up is then
     * dropped and the flag cleared.
     */
    private boolean annotationTouchConsumed = false;
    /**
     * Each emission requests a refresh of both renderers, debounced while the view is attached.
     */
    @NonNull public ResettableSubject<Integer> pageChangeSubject = new ResettableSubject<>();
    /**
     * Set on attach, and disposed and cleared in onRelease.
     */
    @Nullable private Disposable debounceDisposable = null;

    public PdfPageView(@NonNull PageLayout parentView, @NonNull PageTouchListener touchListener,
            @NonNull PdfConfiguration configuration,
            @NonNull EventBus eventBus) {
        super(parentView.getContext());

        this.pageState = parentView.getState();
        this.parentView = parentView;
        pageIndex = pageState.pageIndex;
        this.touchListener = touchListener;

        addListener(touchListener);

        backgroundColor = configuration.getBackgroundColor();
        pageColor = ThemeConfigurations.getAnnotationThemeColor(configuration,parentView.getState().document);
        PdfDocument document = this.parentView.getState().document;
        fillColor = ServiceLocator.getTextStates().canEditForms(configuration, document)
                ? ThemeConfigurations.getFormSelectionThemeConfiguration().formHighlightColor
                : 0;
        borderColor = ThemeConfigurations.getFormSelectionHighlightColor();
        invertColors = configuration.isInvertColors();
        toGrayscale = configuration.isToGrayscale();
        excludedAnnotationTypes = configuration.getExcludedAnnotationTypes();

        // PageDrawableProvider copies colors and flags from its page view in its constructor, so
        // components built here must come after those fields are set.
        this.pageRenderer = new PageRenderer(this, pageState, excludedAnnotationTypes);
        this.formRenderer = new FormRenderer(this, pageState);
        annotationController = new AnnotationController(this, configuration, pageState, eventBus,
                new AnnotationTouchSource(), new AnnotationTouchDispatcher());

        drawableController = new DrawableController(this, pageState);

        // The annotation controller's receiver is listed first, ahead of the page tap and
        // long-press receivers.
        gestureReceiver = new GestureDispatcher.CompositeGestureListener(
                Arrays.<GestureListener>asList(
                        annotationController.gestureReceiver,
                        new PageTapGestureReceiver(),
                        new PageTouchGestureReceiver()));

        // Lets the view take focus; a click then arrives through performClick without coordinates.
        setFocusable(true);

        // Lets screen readers read the page text aloud.
        final PageAccessibilityDelegate accessibilityDelegate = new PageAccessibilityDelegate(
                this, pageState.document, pageIndex);
        ViewCompat.setAccessibilityDelegate(this, accessibilityDelegate);
    }

    public final void addListener(@NonNull PageViewListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Signals within 50 ms of each other collapse into one refresh: emissions at 0, 20 and 40
        // ms yield a single refresh about 50 ms after the last, on the main thread. Errors are
        // only logged.
        debounceDisposable = pageChangeSubject.asFlowable().debounce(50, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(@NonNull Integer integer) throws Exception {
                        pageRenderer.refresh();
                        formRenderer.refresh();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        Logger.log(-1, "PSPDFKit", throwable, "Exception in consumer!", new Object[0]);
                    }
                });

        // A view that has not been laid out yet skips this first refresh; only the page renderer
        // is refreshed here, not the form renderer.
        if (getWidth() > 0 && getHeight() > 0) {
            pageRenderer.refresh();
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Completing the stream ends the debounced subscription; the disposable itself is cleared
        // only in onRelease.
        pageChangeSubject.subject.onComplete();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Skip the remaining layers if the page itself was not drawn.
        if (!pageRenderer.draw(canvas)) {
            return;
        }

        // Forms, annotations and custom drawables are painted in that order, each over the
        // previous layer.
        formRenderer.draw(canvas);
        annotationController.draw(canvas);
        Threads.assertMainThread("Page drawables touched from non-main thread.");
        // Values of the drawables map are treated as lists of PdfDrawable and drawn in iteration
        // order.
        for (Object drawables : drawableController.drawables.values()) {
            for (PdfDrawable drawable : (List<PdfDrawable>) drawables) {
                drawable.draw(canvas);
            }
        }
    }

    @NonNull
    public final GestureListener getGestureReceiver() {
        return gestureReceiver;
    }

    @Override
    public final void onRelease() {
        if (debounceDisposable != null) {
            // Disposing first stops debounced refreshes from reaching the renderers while they are
            // being released.
            debounceDisposable.dispose();
            debounceDisposable = null;
        }
        pageRenderer.onRelease();
        formRenderer.onRelease();
        annotationController.onRelease();
        drawableController.onRelease();
    }

    public final void transformMatrix(@NonNull Matrix matrix) {
        // Writes into the caller's matrix instead of allocating one.
        parentView.computeMatrix(matrix);
    }

    /**
     * Returns a newly created matrix that will transform from the PDF coordinate system to the
     * pageview's coordinate system.
     */
    public final Matrix getPDFToPageViewTransformation() {
        // Called from each tap and long-press up, so every such gesture builds one matrix.
        return parentView.computeMatrix(null);
    }

    public final PageLayout getParentView() {
        return parentView;
    }

    @Override
    public final boolean performClick() {
        // Treat a click as a tap without a position.
        touchListener.onTap(null, null, null);

        // Reports the click as handled regardless of what the listener returns.
        return true;
    }

    public final void setDrawableProviders(List<PdfDrawableProvider> drawableProviders) {
        drawableController.setDrawableProviders(drawableProviders);
    }

    @Override
    protected final boolean verifyDrawable(@NonNull Drawable who) {
        Threads.assertMainThread("Page drawables touched from non-main thread.");
        // Only drawables held by the drawable controller are accepted, compared by identity;
        // anything else falls back to View's own check.
        for (Object drawables : drawableController.drawables.values()) {
            for (Object drawable : (List<?>) drawables) {
                if (drawable == who) {
                    return true;
                }
            }
        }
        return super.verifyDrawable(who);
    }

    @Override
    public final void onAnnotationUpdated(@NonNull Annotation annotation) {
        annotationController.onAnnotationUpdated(annotation);
    }

    @NonNull
    public final ArrayList<AnnotationType> getExcludedAnnotationTypes() {
        // Returns the field itself, not a copy, so changes also affect the page renderer.
        return excludedAnnotationTypes;
    }

    /**
     * Notifies all registered listeners about a state change of this page view.
     *
     * @param state The new state.
     */
    public final void notifyListeners(@NonNull int state) {
        // Iterate over a snapshot so listeners may modify the list while being notified.
        synchronized (listeners) {
            // The copy lets a listener call addListener during notification without a
            // ConcurrentModificationException; Java monitors are reentrant, so the same thread can
            // retake the lock.
            for (PageViewListener listener : new ArrayList<PageViewListener>(listeners)) {
                listener.onStateChanged(this, state);
            }
        }
    }

    /**
     * Handles annotation taps by setting ignoreNextTap before forwarding, so the next onTapUp in
     * PageTapGestureReceiver drops its page-level tap.
     */
    final class AnnotationTouchSource implements AnnotationController.SourceListener {

        @Override
        public boolean onAnnotationTouch(@NonNull Annotation annotation,
                @NonNull MotionEvent motionEvent, @NonNull PointF pdfPoint) {
            ignoreNextTap = true;
            return touchListener.onTap(motionEvent, pdfPoint, annotation);
        }
    }

    /**
     * Forwards long-press touches on annotations to the touch listener and returns its result.
     */
    final class AnnotationTouchDispatcher implements AnnotationController.DispatchListener {

        @Override
        public boolean onAnnotationTouch(@NonNull Annotation annotation,
                @NonNull MotionEvent motionEvent, @NonNull PointF pdfPoint) {
            boolean consumed = touchListener.onTouch(motionEvent, pdfPoint, annotation);
            // If the listener did not consume the touch, the next page-level touch is skipped.
            annotationTouchConsumed = !consumed;

            return consumed;
        }
    }

    final class PageTapGestureReceiver extends GestureDispatcher {

        @Override
        public boolean onTap(MotionEvent e) {
            // Claims every tap; the actual reporting happens in onTapUp.
            return true;
        }

        @Override
        public boolean onTapUp(MotionEvent e) {
            // Skip the tap that was already delivered for an annotation.
            if (ignoreNextTap) {
                ignoreNextTap = false;
                return false;
            }

            // Transform the event if necessary.
            final PointF viewPoint = new PointF(e.getX(), e.getY());
            // viewPoint is changed in place by the inverse of the PDF-to-view matrix, so it is in
            // PDF coordinates when passed on; with a pure 2x scale, view point (100, 40) becomes
            // (50, 20).
            MatrixUtils.inverseTransformPoint(viewPoint, getPDFToPageViewTransformation());

            // A null annotation marks this as a background tap.
            return touchListener.onTap(e, viewPoint, null);
        }
    }

    final class PageTouchGestureReceiver extends GestureDispatcher {
        @Override
        public boolean onLongPress() {
            // Claims every long press; reporting happens in onLongPressUp.
            return true;
        }

        @Override
        public boolean onLongPressUp(MotionEvent e) {
            // Skip the touch that was already delivered for an annotation.
            if (annotationTouchConsumed) {
                annotationTouchConsumed = false;
                return false;
            }

            // Transform the event if necessary.
            final PointF viewPoint = new PointF(e.getX(), e.getY());
            // Same view-to-PDF conversion as in onTapUp, with a fresh matrix each time.
            MatrixUtils.inverseTransformPoint(viewPoint, getPDFToPageViewTransformation());

            // Passes a null annotation, which the listener treats as a background touch.
            return touchListener.onTouch(e, viewPoint, null);
        }
    }

    /**
     * Plain int constants used as a mode type; the protected constructor keeps it from being
     * instantiated outside subclasses and the package.
     */
    public static final class PageViewMode {
        protected PageViewMode() {}

        public static final int MODE_A = 1;
        public static final int MODE_B = 2;
        private static final int[] VALUES = {
                MODE_A, MODE_B
        };
    }

    /**
     * Base for page layers: copies the page view's colors, flags and page index once, at
     * construction.
     */
    public static abstract class PageDrawableProvider implements Renderable {
        @ColorInt protected final int backgroundColor;
        @ColorInt protected final int pageColor;
        @ColorInt protected final int fillColor;
        @ColorInt @Nullable protected final Integer borderColor;
        /**
         * Not final, unlike the colors, so a subclass can change its own copy without affecting
         * the page view.
         */
        protected boolean invertColors;
        protected boolean toGrayscale;
        protected final PageLayout.State pageState;
        protected int pageIndex;
        protected final PdfPageView pageView;

        public PageDrawableProvider(PdfPageView pageView, PageLayout.State pageState) {
            this.pageView = pageView;
            pageIndex = pageView.pageIndex;
            backgroundColor = pageView.backgroundColor;
            pageColor = pageView.pageColor;
            borderColor = pageView.borderColor;
            fillColor = pageView.fillColor;
            invertColors = pageView.invertColors;
            toGrayscale = pageView.toGrayscale;
            this.pageState = pageState;
        }
    }

    /**
     * Listener that is notified about state changes of a PdfPageView.
     */
    public interface PageViewListener {

        /**
         * Invoked when the state of the page view changes.
         * @param state The new state.
         */
        void onStateChanged(@NonNull PdfPageView pageView, @NonNull int state);
    }

    /**
     * A PageTouchListener can be used to intercept touch or tap events.
     */
    public interface PageTouchListener extends PageViewListener {

        /**
         * Passes a tap event to this listener. annotation==null implies that this was a
         * background tap.
         *
         * @return True if this event was handled.
         */
        boolean onTap(@Nullable MotionEvent motionEvent, @Nullable PointF pdfPoint,
                @Nullable Annotation annotation);

        /**
         * Passes a touch event to this listener. annotation==null implies that this was a
         * background touch.
         *
         * @return True if this event was handled.
         */
        boolean onTouch(@Nullable MotionEvent motionEvent, @Nullable PointF pdfPoint,
                @Nullable Annotation annotation);
    }

}
