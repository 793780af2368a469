/*
 * Lets the user drag across page text to create or extend a text markup annotation whose concrete
 * type comes from subclasses. While the finger moves, the drag rect is mapped to page coordinates,
 * the text parser returns the text rects inside it, and these are drawn as a tinted selection. On
 * release the rects go into the current annotation if it still matches the controller color and
 * tool type. Otherwise the current one is committed and a matching annotation on the page is
 * extended, or a new one is created. The current annotation stays open across drags until
 * commitPending, unregisterHandler or onPageReleased commits it.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.TextMarkupAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.utils.PageRect;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class TextMarkupSelectionHandler implements AnnotationToolModeHandler {

    /**
     * One paint shared by every instance; MULTIPLY blending tints the page while the text
     * underneath stays visible.
     */
    @NonNull
    private static final Paint highlightPaint = new Paint();

    static {
        highlightPaint.setColor(Color.argb(253, 152, 175, 199));
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
    }

    @NonNull
    private final AnnotationModeController controller;
    /**
     * Page this handler works on, copied from the layout state in attach.
     */
    @IntRange(from = 0)
    protected int pageIndex;
    @NonNull
    PageLayout pageLayout;
    @NonNull
    private PdfDocument document;
    /**
     * Drag rect whose left and top are fixed at DOWN while right and bottom follow the finger, so
     * it may be inverted.
     */
    @NonNull
    private final RectF downRect = new RectF();
    /**
     * Sorted copy of the drag rect, drawn as the selection highlight.
     */
    @NonNull
    private final RectF selectionRect = new RectF();
    /**
     * Text rects under the current drag, each holding page and screen coordinates; rebuilt on
     * every move and emptied on UP or cancel.
     */
    private List<PageRect> selectedRects = new ArrayList<>();
    /**
     * Corner radius of 1dp converted to pixels at attach time.
     */
    private int cornerRadius;
    /**
     * View showing the current annotation; replaced whenever another annotation is attached and
     * set to null on commit.
     */
    @Nullable
    private HighlightAnnotationView annotationView;
    /**
     * Markup that later drags extend while color and type still match; null once committed.
     */
    private TextMarkupAnnotation currentAnnotation;

    public TextMarkupSelectionHandler(@NonNull AnnotationModeController controller) {
        this.controller = controller;
    }

    /**
     * Subclasses return the concrete markup; the caller sets rects and color afterwards. Its type
     * is compared with getAnnotationTool().toAnnotationType() on later drags, so a mismatch makes
     * every drag commit and start over.
     */
    @NonNull
    protected abstract TextMarkupAnnotation createAnnotation();

    @Override
    public final void attach(@NonNull final PageModeHost pageModeHost, @NonNull EventBus eventBus) {
        pageLayout = pageModeHost.getParentView();
        final PageLayout.State state = pageLayout.getState();
        document = state.document;
        pageIndex = state.pageIndex;
        cornerRadius = ViewUtils.dpToPx(pageLayout.getContext(), 1);
        controller.onHandlerAttached(this);
    }

    @Override
    public final boolean onTouchEvent(@NonNull MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            // Starts a zero-size drag rect at the finger.
            case MotionEvent.ACTION_DOWN:
                downRect.left = event.getX();
                downRect.top = event.getY();
                downRect.bottom = event.getY();
                downRect.right = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Create a selection rect and allow for inverted rectangles.
                downRect.bottom = event.getY();
                downRect.right = event.getX();
                selectionRect.set(downRect);
                // Sorting handles drags that go up or left: a drag from (200, 300) to (100, 250)
                // leaves downRect with left 200, right 100, and sorting gives left 100, top 250,
                // right 200, bottom 300.
                selectionRect.sort();

                // Find rectangles in selectionRect.
                final Matrix matrix = pageLayout.computeMatrix((Matrix) null);
                RectF documentRect = new RectF();
                // The selection goes back through the inverse matrix to query text in page
                // coordinates; the same matrix maps each hit forward to screen coordinates below.
                MatrixUtils.inverseTransformRect(selectionRect, documentRect, matrix);

                final RectF searchRect = new RectF(documentRect);

                List<RectF> rects = document.getInternal().getPageHolder(pageIndex).nativePage.getTextParser()
                        .textRectsBoundedByRect(searchRect, true, true, true);

                // Cleared on every move, so the list only reflects the latest drag rect.
                selectedRects.clear();
                if (rects.size() > 0) {
                    for (int i = 0, size = rects.size(); i < size; i++) {
                        PageRect selectedPageRect = new PageRect(rects.get(i));
                        selectedPageRect.updateScreenRect(matrix);
                        // The transformed screen rect is sorted so drawing gets a rect with left
                        // at most right and top at most bottom.
                        selectedPageRect.getScreenRect().sort();
                        selectedRects.add(selectedPageRect);
                    }
                    if (!selectedRects.isEmpty()) {
                        // Uses PageRect's own ordering.
                        Collections.sort(selectedRects);
                        StringBuilder builder = new StringBuilder();
                        builder.append("Got ").append(rects.size()).append(" selected rects, see: ").append(rects.toString());
                    }
                }
                // Redraws so draw shows the new selection.
                pageLayout.requestRedraw();

                return true;
            case MotionEvent.ACTION_UP:
                // An UP that covered no text only resets the selection.
                if (selectedRects.size() != 0) {
                    ArrayList<RectF> rects1 = toRectFList(selectedRects);
                    // The current annotation is extended only if it exists and still has the
                    // controller's color and the tool's annotation type; otherwise it is committed
                    // first.
                    if (currentAnnotation == null ||
                            currentAnnotation.getColor() != controller.getColor() ||
                            currentAnnotation.getType() != getAnnotationTool().toAnnotationType()) {

                        commitCurrentAnnotation();

                        // Looks for an existing markup on this page with the same type and color
                        // for these rects; TextMarkupHelper decides what counts as a match.
                        TextMarkupAnnotation foundAnnotation = TextMarkupHelper.findTextMarkup(document, pageIndex,
                                getAnnotationTool().toAnnotationType(), controller.getColor(), rects1);
                        if (foundAnnotation == null) {
                            final TextMarkupAnnotation annotation = createAnnotation();

                            // Color and rects are set after prepareAnnotation, so the controller
                            // color and the selected text rects are what the new annotation keeps.
                            controller.prepareAnnotation(annotation);
                            annotation.setColor(controller.getColor());
                            annotation.setRects(rects1);

                            // The add completes asynchronously, but currentAnnotation is set right
                            // below, so a quick next drag merges into it even before its view is
                            // attached.
                            document.getAnnotationProvider()
                                    .addAnnotationToPageAsync(annotation)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action() {
                                        @Override
                                        public void run() throws Exception {
                                            // On the main thread the annotation is marked as
                                            // edited and its view is attached with the editor
                                            // shown.
                                            pageLayout.getState().addEditedAnnotation(annotation);
                                            attachAnnotationView(annotation, true);
                                            ServiceLocator.getAnalyticsClients().event("create_annotation").addAnnotationData(annotation).send();
                                        }
                                    });
                            currentAnnotation = annotation;
                        } else {
                            // An existing match becomes current and is marked as edited, the new
                            // rects are merged into it, and its view is attached without showing
                            // the editor.
                            currentAnnotation = foundAnnotation;
                            pageLayout.getState().addEditedAnnotation(currentAnnotation);
                            selectedRects.clear();
                            TextMarkupHelper.mergeRects(currentAnnotation, rects1);
                            attachAnnotationView(currentAnnotation, false);
                        }
                    } else {
                        // Same color and type as before, so the rects are merged into the open
                        // annotation.
                        TextMarkupHelper.mergeRects(currentAnnotation, rects1);
                        attachAnnotationView(currentAnnotation, false);
                    }
                }
                // Runs after every UP, whether or not text was selected.
                resetSelection();
                return true;
            case MotionEvent.ACTION_CANCEL:
                resetSelection();
                return true;
        }

        return false;
    }

    /**
     * Empties all drag state, then re-renders and invalidates the layout so the highlight
     * disappears.
     */
    private void resetSelection() {
        downRect.setEmpty();
        selectionRect.setEmpty();
        selectedRects.clear();
        pageLayout.refreshRendering(false);
        ViewCompat.postInvalidateOnAnimation(pageLayout);
    }

    @Override
    public final void transformRects(@NonNull Matrix matrix) {
        // Recomputes each selected rect's screen position from its page rect whenever the page
        // matrix changes.
        for (int i = 0; i < selectedRects.size(); i++) {
            selectedRects.get(i).updateScreenRect(matrix);
        }
    }

    @Override
    public final boolean unregisterHandler() {
        // Commits the open annotation before the controller learns the handler is gone.
        commitCurrentAnnotation();
        controller.onHandlerUnregistered(this);
        return false;
    }

    @Override
    public final boolean onPageReleased() {
        // Same commit as unregistering, so an open annotation is not left pending when the page
        // goes away.
        commitCurrentAnnotation();
        controller.onHandlerReleasedWithPage(this);
        return false;
    }

    /**
     * Keeps only the page-coordinate rects, in list order.
     */
    private static ArrayList<RectF> toRectFList(@NonNull List<PageRect> pageRectList) {
        ArrayList<RectF> rectFList = new ArrayList<>(pageRectList.size());
        for (int i = 0; i < pageRectList.size(); i++) {
            rectFList.add(pageRectList.get(i).getPageRect());
        }
        return rectFList;
    }

    @Override
    public final void draw(Canvas canvas) {
        // Draws the drag rect and every matched text rect; with MULTIPLY blending, overlapping
        // areas come out darker.
        canvas.drawRoundRect(selectionRect, cornerRadius, cornerRadius, highlightPaint);
        for (final PageRect selectedRect : selectedRects) {
            canvas.drawRoundRect(selectedRect.getScreenRect(), cornerRadius, cornerRadius, highlightPaint);
        }
    }

    @Override
    public final boolean commitPending() {
        commitCurrentAnnotation();
        return false;
    }

    private void attachAnnotationView(@NonNull TextMarkupAnnotation annotation, boolean showEditor) {
        annotation.prepareForSave();

        // Moving to a different annotation commits the old one first. That commit hands the old
        // view to showAnnotationEditor for removal and sets annotationView to null.
        if (annotationView != null && !annotation.equals(annotationView.getAnnotation())) {
            commitCurrentAnnotation();
        }

        // Null on the first attach or right after the commit above; otherwise the old view stays
        // until the new one is ready.
        final HighlightAnnotationView previous = annotationView;
        annotationView = new HighlightAnnotationView(pageLayout.getContext(), pageLayout.getPdfConfiguration(), annotation);
        annotationView.setOnReadyForDisplayListener(new AnnotationView.OnReadyForDisplayListener<Annotation>() {
            @Override
            public void onReadyForDisplay(@NonNull AnnotationView<Annotation> view) {
                // Remove the previous annotation view once the new one is ready.
                if (previous != null) {
                    pageLayout.removeView(previous);
                }
            }
        });
        pageLayout.addView(annotationView);
        // Only a newly created annotation opens the editor; merged ones do not.
        if (showEditor) {
            showAnnotationEditor(annotation, null);
        }
    }

    private void showAnnotationEditor(@NonNull TextMarkupAnnotation annotation, @Nullable final AnnotationImageView editor) {
        // Saves the annotation through the fragment before the page is re-rendered.
        AnnotationUtils.saveAnnotationInFragment(controller.getFragment(), annotation);
        // After the re-render reports a state change, the given editor view, if any, is removed
        // and another render is requested.
        pageLayout.refreshRenderingAndNotify(false, new PdfPageView.PageViewListener() {
            @Override
            public void onStateChanged(@NonNull PdfPageView pageView, @NonNull int state) {
                if (editor != null) {
                    pageLayout.removeView(editor);
                }
                pageLayout.refreshRendering(false);
            }
        });
    }

    private void commitCurrentAnnotation() {
        // Does nothing when no annotation is open, so a second call in a row has no effect.
        if (currentAnnotation != null) {
            // The annotation stops being marked as edited before it is saved and re-rendered.
            pageLayout.getState().removeEditedAnnotation(currentAnnotation);

            // The current view is passed along and removed only after the re-render, not at once.
            showAnnotationEditor(currentAnnotation, annotationView);

            // With both fields cleared, the next UP finds or creates an annotation from scratch.
            currentAnnotation = null;
            annotationView = null;
        }
    }
}
