package com.pspdfkit.framework.views.page;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.FormEditor;
import com.pspdfkit.framework.PageEditor;
import com.pspdfkit.framework.PageLayoutGroup;
import com.pspdfkit.framework.PageModeHost;
import com.pspdfkit.framework.PdfPageView;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.utils.Size;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The view of one page inside the {@link DocumentView}: it is sized and placed by the document
 * view's page layout and holds the {@link PdfPageView} that draws the page.
 */
@SuppressLint("ViewConstructor")
public class PageLayout extends PageLayoutGroup {

    /** What this page layout shows. */
    public static final class State {
        @NonNull public final PdfDocument document;
        /**
         * Fixed for the life of the layout: another page needs another layout.
         */
        @IntRange(from = 0) public final int pageIndex;
        /** The zoom of the page, relative to its size fitted to the document view. */
        public float zoom = 1f;
        /** The annotations being edited on the page (shown by their own views while they change). */
        @NonNull public final Set<Annotation> editedAnnotations = new LinkedHashSet<>();

        public State(@NonNull PdfDocument document, @IntRange(from = 0) int pageIndex) {
            this.document = document;
            this.pageIndex = pageIndex;
        }

        public void addEditedAnnotation(@NonNull Annotation annotation) {
            editedAnnotations.add(annotation);
        }

        public void removeEditedAnnotation(@NonNull Annotation annotation) {
            // Removing an annotation that is not in the set does nothing.
            editedAnnotations.remove(annotation);
        }
    }

    @NonNull private final DocumentView documentView;
    @NonNull private final State state;
    @NonNull private final PdfPageView pageView;
    @NonNull private final PdfConfiguration configuration;
    /** Over the page view: draws the annotation tool's handler of this page and takes its touches. */
    @NonNull private final PageModeHost modeHost;
    @Nullable private PageEditor pageEditor;
    @Nullable private FormEditor formEditor;
    private boolean renderingEnabled = true;

    public PageLayout(@NonNull DocumentView documentView, @NonNull PdfDocument document, @IntRange(from = 0) int pageIndex,
                      @NonNull PdfConfiguration configuration, @NonNull EventBus eventBus,
                      @NonNull PdfPageView.PageTouchListener touchListener) {
        super(documentView.getContext());
        this.documentView = documentView;
        this.state = new State(document, pageIndex);
        this.pageView = new PdfPageView(this, touchListener, configuration, eventBus);
        addView(pageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.configuration = configuration;
        this.pageEditor = new PageEditor(this);
        this.modeHost = new PageModeHost(getContext(), eventBus);
        // Added after the page view, the mode host is drawn over the page and gets touches before
        // it.
        addView(modeHost, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @NonNull
    public State getState() {
        return state;
    }

    @NonNull
    public PdfPageView getPageView() {
        return pageView;
    }

    @NonNull
    public PageModeHost getModeHost() {
        return modeHost;
    }

    @NonNull
    public PdfConfiguration getPdfConfiguration() {
        return configuration;
    }

    @NonNull
    public DocumentView getParentView() {
        return documentView;
    }

    /** The matrix from PDF coordinates of this page to the coordinates of this view. */
    @NonNull
    @Override
    public Matrix computeMatrix(@Nullable Matrix out) {
        return documentView.computePageMatrix(state.pageIndex, out);
    }

    @Override
    public float getZoomScale() {
        return documentView.getZoomScale(state.pageIndex);
    }

    @Override
    public RectF getPdfRect() {
        final Size size = state.document.getPageSize(state.pageIndex);
        // PDF coordinates have y growing upward, so top is the height and bottom is 0. A 612 x 792
        // page gives left 0, top 792, right 612, bottom 0.
        return new RectF(0, size.height, size.width, 0);
    }

    /**
     * The rect of the content block at the given point, in the coordinates of this view, that a
     * double tap zooms into; null when the page offers none (the engine gives no content blocks).
     */
    @Nullable
    public RectF getRectAt(int x, int y) {
        // Always null, so a double tap has no content block to zoom into.
        return null;
    }

    /**
     * Turns rendering of the page off (while it is being pinched) and back on; turning it on
     * renders the page at its new size.
     */
    public void setRenderingEnabled(boolean enabled) {
        renderingEnabled = enabled;
        if (enabled) {
            // Renders the size reached while rendering was off.
            pageView.pageChangeSubject.subject.onNext(state.pageIndex);
        }
    }

    public boolean isRenderingEnabled() {
        return renderingEnabled;
    }

    /** Renders the page again, with the document's current annotations. */
    public void refreshRendering(boolean force) {
        pageView.pageChangeSubject.subject.onNext(state.pageIndex);
    }

    /**
     * Renders the page again, then tells the listener once: its state is the page index, and the
     * new page is in the page view by then.
     */
    public void refreshRenderingAndNotify(boolean force, @NonNull final PdfPageView.PageViewListener listener) {
        pageView.pageRenderer.refresh(new Runnable() {
            @Override
            public void run() {
                // Runs once the refresh is done.
                listener.onStateChanged(pageView, state.pageIndex);
            }
        });
    }

    /** Draws the tool's handler of the page again, at the page's current place and zoom. */
    public void requestRedraw() {
        modeHost.refreshHandlers();
    }

    @Nullable
    public PageEditor getPageEditor() {
        return pageEditor;
    }

    @Nullable
    public FormEditor getFormEditor() {
        return formEditor;
    }

    /** Touches that reach the page layout itself drag the page's selected annotations. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no page editor this returns false, so the touch is not consumed.
        return pageEditor != null && pageEditor.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full size offered whatever the spec mode, since the document view's page
        // layout decides the page's size.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The zoom is stored before the handlers are refreshed, so they see the new size.
        state.zoom = getZoomScale();
        // The tool's handler follows the page's new size.
        modeHost.refreshHandlers();
        // The page is rendered again for its new size once the size stops changing.
        if (renderingEnabled) {
            pageView.pageChangeSubject.subject.onNext(state.pageIndex);
        }
    }

    /** Frees the resources of the page view once this layout is no longer shown. */
    public void release() {
        modeHost.onRelease();
        pageView.onRelease();
    }
}
