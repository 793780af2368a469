/*
 * Overlay view that draws up to two annotation mode handlers on a page and routes touches to one
 * of them. currentModeHandler is both drawn and given touches, while pageModeHandlerViewHolder is
 * only drawn and re-transformed. refreshHandlers pushes the parent's PDF-to-view matrix into both
 * handlers and queues a redraw; onDetach and onRelease call it only when the handler reports a
 * change, then clear the handler.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;

/**
 * A view that draws the current mode handlers of a page and forwards touch events to the
 * current mode handler.
 */
@SuppressLint("ViewConstructor")
public final class PageModeHost extends View implements Renderable {

    /**
     * The mode handler that currently receives touch events.
     */
    @Nullable public AnnotationModeHandler currentModeHandler;

    /**
     * Found from the context and may be null; when present, each ACTION_DOWN asks it to refresh
     * its bars.
     */
    @Nullable
    private final ImmersiveModeController viewHolder;


    /**
     * Drawn after currentModeHandler, so it paints on top, but it never receives touch events.
     */
    @Nullable public AnnotationModeHandler pageModeHandlerViewHolder;

    @NonNull public EventBus eventBus;

    public PageModeHost(@NonNull Context context, @NonNull EventBus eventBus) {
        super(context);
        this.eventBus = eventBus;
        this.viewHolder = WindowUtils.findController(context);
    }

    public final void onDetach() {
        if (currentModeHandler != null) {
            // The refresh happens before the field is cleared, so the outgoing handler still
            // receives the current matrix and a redraw is queued.
            if (currentModeHandler.unregisterHandler()) {
                refreshHandlers();
            }
            currentModeHandler = null;
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Any handler?
        if (currentModeHandler != null) {
            currentModeHandler.draw(canvas);
        }
        if(pageModeHandlerViewHolder!=null){
            pageModeHandlerViewHolder.draw(canvas);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && viewHolder != null) {
            viewHolder.refreshBars();
        }

        // Returns false when no handler is set, so the event stays unconsumed.
        return currentModeHandler != null && currentModeHandler.onTouchEvent(event);
    }

    @Override
    public final void onRelease() {
        if (currentModeHandler != null) {
            if (currentModeHandler.onPageReleased()) {
                refreshHandlers();
            }
            currentModeHandler = null;
        }
    }

    /**
     * Applies the current transformation matrix of the parent to all handlers and invalidates
     * this view.
     */
    public final void refreshHandlers() {
        // Without a parent there is no matrix to apply, so nothing is transformed or invalidated.
        if (getParentView() == null) return;
        if (currentModeHandler != null) {
            currentModeHandler.transformRects(getParentView().computeMatrix((Matrix) null));
        }
        if(pageModeHandlerViewHolder!=null){
            pageModeHandlerViewHolder.transformRects(getParentView().computeMatrix((Matrix) null));
        }
        ViewUtils.invalidateOnAnimation(this);
    }

    /**
     * Returns this view's parent cast as a PageLayout.
     */
    public final PageLayout getParentView() {
        // The cast yields null while detached and throws ClassCastException if the parent is
        // another view type.
        return (PageLayout) getParent();
    }

    @Nullable
    public final AnnotationModeHandler getCurrentModeHandler() {
        return currentModeHandler;
    }


    /**
     * Replacing the holder does not redraw; refreshHandlers must run to transform and show the new
     * one.
     */
    public final void setPageModeHandlerViewHolder(@Nullable AnnotationModeHandler pageModeHandlerViewHolder) {
        this.pageModeHandlerViewHolder = pageModeHandlerViewHolder;
    }
}
