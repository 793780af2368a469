/*
 * Turns a short tap on a page into a note annotation. attach reads the page layout, document and
 * page index from the host's layout state, so it must run before any touch arrives. A DOWN stores
 * the raw screen point. An UP within touch slop of that point builds a small rect around the tap
 * in page coordinates and creates a note with the preferred icon and color. The note is added
 * asynchronously, and on completion it is selected, editing mode is entered, the editor command is
 * posted on the event bus and an analytics event is sent.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.Commands;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class NoteCreationHandler implements AnnotationToolModeHandler {

    @NonNull
    final AnnotationModeController controller;
    @NonNull
    PageLayout pageLayout;
    @NonNull
    EventBus eventBus;
    @NonNull
    PdfDocument document;
    /**
     * Page the notes are created on, copied from the layout state in attach.
     */
    private int pageIndex;
    @NonNull
    private Context context;
    /**
     * Raw screen position of the last DOWN, or null before any DOWN and after a note was created;
     * an UP while it is null is ignored.
     */
    @Nullable
    private Point lastTapPoint;

    public NoteCreationHandler(@NonNull AnnotationModeController controller) {
        this.controller = controller;
        // Read once at construction and used only for the touch-slop check.
        this.context = this.controller.getContext();
    }

    @Override
    public void attach(@NonNull final PageModeHost pageModeHost, @NonNull EventBus eventBus) {
        pageLayout = pageModeHost.getParentView();
        this.eventBus = eventBus;
        PageLayout.State state = pageLayout.getState();
        document = state.document;
        pageIndex = state.pageIndex;
        controller.onHandlerAttached(this);
    }

    @Override
    public void transformRects(@NonNull Matrix matrix) {
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // The masked action drops the pointer index, so the switch sees only the plain action
        // kind.
        int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_UP:
                // Compares raw screen coordinates with the stored DOWN point, so a release that
                // moved beyond the touch slop counts as a drag and is left unconsumed.
                if (lastTapPoint == null ||
                        ViewUtils.exceedsTouchSlop(context, lastTapPoint.x, lastTapPoint.y, (int) event.getRawX(), (int) event.getRawY())) {
                    return false;
                }

                // Calculate annotation position: a rect around the tapped point, in PDF coordinates.
                RectF annotationRect = new RectF(event.getX(), event.getY(), event.getX(), event.getY());
                // Applying the inverse of the page's view matrix to the zero-size screen rect
                // yields the tap as a single point in page coordinates.
                MatrixUtils.inverseTransformRect(annotationRect, pageLayout.computeMatrix((Matrix) null));
                // A negative inset grows the rect by 16 units on every side: a tap at page point
                // (100, 200) gives left 84, top 184, right 116, bottom 216.
                annotationRect.inset(-16, -16);

                // Icon and color both come from the annotation preferences for the NOTE tool.
                final String iconName = controller.getFragment().getAnnotationPreferences()
                        .getNoteAnnotationIcon(getAnnotationTool());
                final NoteAnnotation annotation = new NoteAnnotation(pageIndex, annotationRect, "", iconName);
                controller.prepareAnnotation(annotation);
                // Color is set after prepareAnnotation, so the preference color is the one the
                // note keeps even if preparation set a color.
                annotation.setColor(controller.getFragment().getAnnotationPreferences().getColor(getAnnotationTool()));

                Completable completable = document.getInternal().annotationProvider
                        .addAnnotationToPageAsync(annotation);

                ServiceLocator.getRenderStates();
                // The add runs on the computation scheduler and the callbacks run on the main
                // thread, where the page layout and fragment are touched.
                completable.subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CompletableCallback() {
                            @Override
                            public void onComplete() {
                                // Runs only after the note is on the page, so the selection and
                                // the editor refer to an annotation the document already holds.
                                pageLayout.getPageEditor().selectAnnotations(new Annotation[]{annotation});

                                controller.getFragment().enterAnnotationEditingMode(annotation);
                                eventBus.post(new Commands.ShowAnnotationEditor(annotation, true));

                                ServiceLocator.getAnalyticsClients().event(
                                        "create_annotation").addAnnotationData(annotation).send();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Failures are only logged; no note is selected and the tap was
                                // already reported as consumed.
                                Logger.log(Log.VERBOSE, "NoteCreationHandler", e, "Failed to create note annotation.", new Object[0]);
                            }
                        });


                // Cleared right after scheduling the add, so another UP without a fresh DOWN
                // cannot create a second note.
                lastTapPoint = null;

                return true;
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are stored to match the raw values compared on UP.
                lastTapPoint = new Point((int) event.getRawX(), (int) event.getRawY());
                return true;
        }
        // Moves and all other actions are not consumed.
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public boolean commitPending() {
        return false;
    }

    @Override
    public boolean unregisterHandler() {
        controller.onHandlerUnregistered(this);
        return false;
    }

    @Override
    public boolean onPageReleased() {
        controller.onHandlerReleasedWithPage(this);
        return false;
    }

    @Override
    @NonNull
    public AnnotationCategory getAnnotationType() {
        return AnnotationCategory.NOTE_ANNOTATIONS;
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.NOTE;
    }
}
