package com.pspdfkit.framework;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.pspdfkit.R;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;

/**
 * Base handler for annotation tools that act on a single tap.
 */
public abstract class TapModeHandler implements AnnotationToolModeHandler {

    //region Variables

    /** The context. */
    @NonNull protected Context context;

    /** The host of this handler. */
    @NonNull protected final AnnotationModeController host;

    /** The page layout of the page we're currently dealing with. */
    @NonNull protected PageLayout pageLayout;

    /** The document of the current page. */
    @NonNull protected PdfDocument document;

    /** The gesture detector that is used for detecting finger/pointer input. */
    @NonNull private final GestureDispatcher2 gestureDetector;

    /** The index of the page we're currently dealing with. */
    protected int pageIndex;

    /** A progress dialog to show loading operations. */
    @Nullable private ProgressDialog progressDialog;
    //endregion

    //region Initialization
    /**
     * Constructs a new instance of {@link TapModeHandler}.
     *
     * @param host the host on which the handler is attached.
     */
    public TapModeHandler(@NonNull AnnotationModeController host) {
        this.context = host.getContext();
        this.host = host;
        gestureDetector = new GestureDispatcher2(context);
        // Only taps are recognized; drags and other gestures reach no listener here.
        gestureDetector.setRecognizers(GestureType.Tap, new TapGestureListener());
    }

    @Override
    public void attach(@NonNull PageModeHost viewHolder, @NonNull EventBus eventBus) {
        pageLayout = viewHolder.getParentView();
        document = pageLayout.getState().document;
        pageIndex = pageLayout.getState().pageIndex;
        host.onHandlerAttached(this);
    }
    //endregion

    //region AnnotationToolModeHandler Implementation
    @Override
    public final void draw(Canvas canvas) {
        // Stubbed.
    }

    @Override
    public final void transformRects(@NonNull Matrix matrix) {
        // Stubbed.
    }

    @Override
    public final boolean onTouchEvent(@NonNull MotionEvent event) {
        // Gesture recognition decides whether the event is consumed.
        return gestureDetector.handleTouchEvent(event);
    }

    @Override
    public final boolean commitPending() {
        // Committing always deactivates this handler, as setActive documents.
        setActive(false);
        return false;
    }

    @Override
    public final boolean unregisterHandler() {
        commitPending();
        host.onHandlerUnregistered(this);
        return false;
    }
    //endregion

    //region Actions

    @Override
    public final boolean onPageReleased() {
        // No pending work is committed here, unlike unregisterHandler.
        host.onHandlerReleasedWithPage(this);
        return false;
    }
    //endregion

    //region Annotations

    /**
     * Adds a stamp annotation to the current fragment.
     *
     * @param stampAnnotation the stamp annotation to be added.
     */
    protected final void addStampAnnotation(@NonNull StampAnnotation stampAnnotation) {
        // The true flag differs from the drawn annotations, which are added with false.
        host.getFragment().addAnnotationToPage(stampAnnotation, true);
    }
    //endregion

    //region Progress Dialogs

    /**
     * Shows a progress dialog.
     */
    protected final void showProgress() {
        // At most one dialog exists; repeated calls while it is showing do nothing.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            // The dialog cannot be dismissed by the user, so hideProgress must always be called
            // once the operation ends.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(AccessibilityUtils.getString(context, R.string.pspdf__loading, null));
            progressDialog.show();
        }
    }

    /**
     * Hides the existing progress dialog.
     */
    protected final void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    //endregion

    //region Internal Helpers

    /**
     * Called when a user taps while in the appropriate drawing mode.
     *
     * @param x the X coordinate of the finger coordinate when the tap occurs, in viewport coordinates.
     * @param y the Y coordinate of the finger coordinate when the tap occurs, in viewport coordinates.
     */
    protected abstract void handleTap(float x, float y);

    /**
     * Called with {@code true} on the handler that received a tap and with {@code false} on the other tap handlers,
     * and with {@code false} when pending work is committed. */
    protected void setActive(boolean active) { }
    //endregion

    //region Gesture Listener
    /**
     * Tap gesture listener for {@link GestureType#Tap}.
     */
    public final class TapGestureListener extends GestureDispatcher {

        /** The tap origin on the last touch down event. */
        @Nullable private Point tapOrigin;

        protected TapGestureListener() { }

        @Override
        public final boolean onTap(MotionEvent event) {
            // Claims every tap so that onTapUp is called; onTapUp declines the taps that have no
            // origin or that moved too far.
            return true;
        }

        @Override
        public final void onTouchDown(MotionEvent event) {
            // Store tap origin.
            tapOrigin = new Point((int) event.getRawX(), (int) event.getRawY());
        }

        @Override
        public final void onTouchCancel(MotionEvent event) {
            // Touch down has been canceled, so don't handle tap up.
            tapOrigin = null;
        }

        @Override
        public final boolean onTapUp(MotionEvent event) {
            // Make sure the pointer has not moved past the tap slop.
            if (tapOrigin == null || ViewUtils.exceedsTouchSlop(context, tapOrigin.x, tapOrigin.y, (int) event.getRawX(), (int) event.getRawY())) {
                return false;
            }

            // Let the page editor handle the tap first.
            if (pageLayout.getPageEditor().consumeTap(event)) {
                return false;
            }

            // we need to make sure only this handler is active.
            for (AnnotationToolModeHandler handler : host.handlers) {
                if (handler instanceof TapModeHandler) {
                    ((TapModeHandler) handler).setActive(handler == TapModeHandler.this);
                }
            }

            // handleTap receives view-local coordinates, not the raw ones used for the slop check.
            handleTap(event.getX(), event.getY());

            // Reset the tap origin once the tap was handled.
            tapOrigin = null;
            return true;
        }
    }
    //endregion

}
