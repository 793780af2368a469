/*
 * Lets the user place a free-text box by tapping a page, then edit it and keep it or drop it. A
 * confirmed single tap that stayed within touch slop of its down point first ends editing in every
 * free-text handler. It then adds an empty box, sized 80 dp scaled by zoom and clamped to the
 * page, and selects it once the asynchronous add completes. While a box is being edited, touches
 * go to the page editor first, and style changes restyle the box. Editing ends on deselection,
 * commit, page release, or a page change that leaves this page off screen. An empty box is then
 * removed; any other box is saved through the fragment. attach must run first, because it sets
 * pageLayout and document and registers the listeners that unregisterListeners later removes.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.listeners.SimpleDocumentListener;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;
import com.pspdfkit.utils.Size;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Iterator;

public class FreeTextModeHandler implements AnnotationToolModeHandler, AnnotationManager.OnAnnotationCreationModeSettingsChangeListener, AnnotationManager.OnAnnotationDeselectedListener {
    private static final boolean $assertionsDisabled;
    /**
     * Raw screen coordinates of the latest down event, cleared on up; with no recorded point, a
     * tap is treated as having moved and is ignored.
     */
    @Nullable
    private Point             touchDownPoint;
    @Nullable
    private PdfDocument       document;
    @NonNull
    private final Context     context;
    @NonNull
    private final GestureHandler gestureHandler;
    /**
     * The box being edited, set in createAnnotationAt and cleared by finishEditing or
     * onAnnotationDeselected; while it is non-null, touches reach the page editor first.
     */
    @Nullable
    private FreeTextAnnotation freeTextAnnotation = null;
    @Nullable
    private SimpleDocumentListener documentListener;
    @NonNull
    private final AnnotationModeController toolContext;
    /**
     * Assigned in attach, so the methods that use it need attach to have run.
     */
    PageLayout pageLayout;

    public FreeTextModeHandler(@NonNull AnnotationModeController toolContext) {
        this.toolContext = toolContext;
        context = this.toolContext.getContext();
        gestureHandler = new GestureHandler(this.toolContext.getContext(), new TapGestureListener());
    }

    final class TapGestureListener extends GestureHandler.GestureListener {
        private TapGestureListener() {
        }

        @Override
        public final boolean onDown(MotionEvent event) {
            // Raw coordinates let the slop check compare screen positions independently of how the
            // page view is scrolled or zoomed.
            touchDownPoint = new Point((int) event.getRawX(), (int) event.getRawY());
            return true;
        }

        @Override
        public final void onUp(MotionEvent event) {
            touchDownPoint = null;
        }

        @Override
        public final boolean onSingleTapConfirmed(MotionEvent event) {
            boolean movedFromStartingPoint;
            if (touchDownPoint == null) {
                movedFromStartingPoint = true;
            } else {
                // Slop is compared between the down and tap positions, so a drag that ends in a
                // tap does not create a box.
                movedFromStartingPoint = ViewUtils.exceedsTouchSlop(
                        context, touchDownPoint.x, touchDownPoint.y, (int) event.getRawX(), (int) event.getRawY());
            }
            if (movedFromStartingPoint) {
                return false;
            }
            // Finish editing in all free text handlers before a new annotation is created.
            for (AnnotationToolModeHandler handler : toolContext.handlers) {
                if (handler instanceof FreeTextModeHandler) {
                    ((FreeTextModeHandler)handler).finishEditing(handler == FreeTextModeHandler.this);
                }
            }
            // View-local coordinates are used here, unlike the raw ones used for the slop check,
            // because createAnnotationAt maps them through the page matrix.
            createAnnotationAt(event.getX(), event.getY());
            return true;
        }
    }

    @Override
    public final void attach(@NonNull PageModeHost pageModeHost, @NonNull EventBus eventBus) {
        pageLayout = pageModeHost.getParentView();
        document = pageLayout.getState().document;
        toolContext.getAnnotationManager().addOnAnnotationCreationModeSettingsChangeListener(this);
        toolContext.getAnnotationManager().addOnAnnotationDeselectedListener(this);
        toolContext.onHandlerAttached(this);
        documentListener = new SimpleDocumentListener() {
            @Override
            public final void onPageChanged(@NonNull PdfDocument document, @IntRange(from = 0L) int pageIndex) {
                if (pageIndex != pageLayout.getState().pageIndex) {
                    // Finish editing once this handler's page is no longer visible.
                    if (!pageLayout.getLocalVisibleRect(new Rect())) {
                        finishEditing(false);
                    }
                }
            }
        };
        toolContext.getFragment().addDocumentListener(documentListener);
    }

    /**
     * Returns true only when removal of an empty box was started; the save through the fragment
     * runs after removal completes. With no document, an empty box returns false, so the caller
     * saves it instead.
     */
    private boolean discardEmptyAnnotation(@NonNull final Annotation annotation) {
        if (document != null && TextUtils.isEmpty(annotation.getContents())) {
            // Finished editing with an empty string, discard this annotation.
            document.getInternal().annotationProvider.removeAnnotationFromPageAsync(annotation).subscribe(new CompletableCallback() {
                @Override
                public final void onComplete() {
                    notifyAnnotationRemoved(annotation);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Hands the annotation to the fragment through AnnotationUtils; it is used both after an empty
     * box is removed and for a box that is kept.
     */
    private void notifyAnnotationRemoved(@NonNull Annotation annotation) {
        if (!$assertionsDisabled && document == null) {
            throw new AssertionError();
        }
        AnnotationUtils.saveAnnotationInFragment(toolContext.getFragment(), annotation);
    }

    @Override
    public final void draw(Canvas canvas) {
    }

    @Override
    public final boolean onTouchEvent(@NonNull MotionEvent motionEvent) {
        // While editing, the page editor sees the event first; only if it does not consume it does
        // the tap detector get it, so tapping elsewhere can start a new box.
        return freeTextAnnotation != null && pageLayout.getPageEditor().onTouchEvent(motionEvent) || gestureHandler.onTouchEvent(motionEvent);
    }

    @Override
    public final void transformRects(@NonNull Matrix pageToView) {
    }

    @Override
    public final boolean commitPending() {
        // Listeners are removed before finishing, so no settings or page callbacks reach this
        // handler during or after the final save; it always returns false.
        unregisterListeners();
        finishEditing(false);
        return false;
    }

    @Override
    public final boolean unregisterHandler() {
        commitPending();
        toolContext.onHandlerUnregistered(this);
        return false;
    }

    @Override
    public final boolean onPageReleased() {
        // Editing ends while the page editor is still reachable, and only then are the listeners
        // removed.
        finishEditing(false);
        // Unregister any listeners that may have been registered already.
        unregisterListeners();
        toolContext.onHandlerReleasedWithPage(this);
        return false;
    }

    private void unregisterListeners() {
        toolContext.getAnnotationManager().removeOnAnnotationCreationModeSettingsChangeListener(this);
        toolContext.getAnnotationManager().removeOnAnnotationDeselectedListener(this);
        // Null when attach never ran, so there is no document listener to remove.
        if (documentListener != null) {
            toolContext.getFragment().removeDocumentListener(documentListener);
        }
    }

    @Override
    @NonNull
    public final AnnotationCategory getAnnotationType() {
        return AnnotationCategory.FREETEXT_ANNOTATIONS;
    }

    @Override
    @NonNull
    public final AnnotationTool getAnnotationTool() {
        return AnnotationTool.FREETEXT;
    }

    @Override
    public void onAnnotationDeselected(@NonNull Annotation annotation, boolean pageEditorExiting) {
        // Reacts only to the box this handler owns; finishEditing clears the field first, so its
        // own deselect call is not handled a second time here.
        if (annotation == freeTextAnnotation) {
            if (!discardEmptyAnnotation(freeTextAnnotation)) {
                notifyAnnotationRemoved(freeTextAnnotation);
            }
            freeTextAnnotation = null;
        }
    }

    @Override
    public void onAnnotationCreationModeSettingsChange(@NonNull AnnotationCreationController controller) {
        // Apply the new style to the annotation being edited and refresh its views.
        if (freeTextAnnotation != null) {
            freeTextAnnotation.setColor(controller.getColor());
            freeTextAnnotation.setTextSize(controller.getThickness());
            freeTextAnnotation.setFillColor(controller.getFillColor());
            // Every annotation view in the page editor is refreshed, not only the one for the
            // edited box.
            PageEditor pageEditor = pageLayout.getPageEditor();
            Iterator<AnnotationView> iterator = pageEditor.getAnnotationViews().iterator();
            while (iterator.hasNext()) {
                pageEditor.updateAnnotationView(iterator.next());
            }
        }
    }

    public final void finishEditing(boolean shouldRestoreAnnotation) {
        if (freeTextAnnotation == null) {
            return;
        }
        // Cleared before deselecting, so the deselected listener (this handler) leaves the box
        // alone; deselecting first lets the page editor leave editing before the empty check
        // reads the final contents, and the box is then discarded or saved once, here.
        final FreeTextAnnotation annotation = freeTextAnnotation;
        // The field is cleared before deselecting, so onAnnotationDeselected skips this box and
        // the discard-or-save step runs once, below.
        freeTextAnnotation = null;
        pageLayout.getPageEditor().deselectAnnotations(false, shouldRestoreAnnotation, false);
        if (!discardEmptyAnnotation(annotation)) {
            notifyAnnotationRemoved(annotation);
        }
    }

    private void createAnnotationAt(float x, float y) {
        if (document != null) {
            // The truncating cast yields whole pixels; for example, 80 dp at density 2 gives 160
            // px, which at zoom 1.5 becomes a 240 px square.
            int size = (int) (ViewUtils.dpToPx(pageLayout.getContext(), 80) * pageLayout.getState().zoom);
            // A view-space square whose top-left corner is at the tap point.
            final RectF boundingBox = new RectF(x, y, x + size, size + y);
            // The inverse of the page-to-view matrix turns the square into page coordinates.
            MatrixUtils.inverseTransformRect(boundingBox, pageLayout.computeMatrix((Matrix) null));
            RectF resultFrame = new RectF();
            Size pageSize = document.getPageSize(pageLayout.getState().pageIndex);
            // The frame runs from the page height at the top down to 0, because PDF page
            // coordinates grow upward; the inverted fit then keeps the box within the page.
            resultFrame.set(0.0f, pageSize.height, pageSize.width, 0.0f);
            GraphicsUtils.fitInsideInverted(boundingBox, resultFrame);
            pageLayout.getParentView().scrollToRect(boundingBox, pageLayout.getState().pageIndex, 200L, false);
            // Contents start empty, so a box that is never typed into is removed when editing
            // ends.
            freeTextAnnotation = new FreeTextAnnotation(pageLayout.getState().pageIndex, boundingBox, "");
            toolContext.prepareAnnotation(freeTextAnnotation);
            freeTextAnnotation.setColor(toolContext.getColor());
            freeTextAnnotation.setTextSize(toolContext.getThickness());
            freeTextAnnotation.setFillColor(toolContext.getFillColor());

            // A final local copy lets the callback act on this exact instance, even if the field
            // is cleared or replaced before the add completes.
            final FreeTextAnnotation annotation = freeTextAnnotation;

            document.getInternal().annotationProvider.addAnnotationToPageAsync(
                    annotation)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableCallback() {
                        @Override
                        public final void onComplete() {
                            ServiceLocator.getAnalyticsClients().event("create_annotation").addAnnotationData(annotation).send();
                            // Selecting the box hands it to the page editor, which then receives
                            // touches through onTouchEvent.
                            pageLayout.getPageEditor().selectAnnotations(true, new Annotation[] {annotation});
                        }
                    });
        }
    }

    static {
        $assertionsDisabled = true;
    }
}
