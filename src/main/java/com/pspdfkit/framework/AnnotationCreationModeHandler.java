package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.events.EventBus;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

/**
 * A creation annotation mode handler.
 *
 * Annotation creation mode handlers collect touch events and create an annotation based on it once
 * finished.
 */
public abstract class AnnotationCreationModeHandler<T extends
        ShapeAnnotationCreator> extends AnnotationDrawHandler
        implements AnnotationManager.OnAnnotationCreationModeSettingsChangeListener {

    public AnnotationCreationModeHandler(AnnotationModeController host) {
        super(host);
    }

    @Override
    public final void attach(@NonNull PageModeHost pageModeHost, EventBus eventBus) {
        super.attach(pageModeHost, eventBus);
        // The listener is registered on attach and removed on both finish and cancel, so a
        // detached handler gets no settings callbacks.
        host.getAnnotationManager().addOnAnnotationCreationModeSettingsChangeListener(this);
    }

    @Override
    public final boolean unregisterHandler() {
        // The listener is removed before the superclass detaches.
        detachCreationListener();
        return super.unregisterHandler();
    }

    @Override
    public final boolean onPageReleased() {
        detachCreationListener();
        return super.onPageReleased();
    }

    private void detachCreationListener() {
        host.getAnnotationManager().removeOnAnnotationCreationModeSettingsChangeListener(this);
    }

    /**
     * Marks the current shape as being drawn.
     */
    @Override
    protected final void startStroke(float x, float y) {
        super.startStroke(x, y);
        // If the superclass did not create a drawing, there is nothing to mark.
        if (currentDrawing == null) return;
        ((ShapeAnnotationCreator) currentDrawing).inProgress = true;
    }

    /**
     * Marks the current shape as no longer being drawn and refreshes the renderer.
     */
    @Override
    protected final void onHandlerDetached() {
        if (currentDrawing == null) return;
        ((ShapeAnnotationCreator) currentDrawing).inProgress = false;
        refreshRenderer();
    }

    @Override
    protected final void onHandlerReleased() {
        if (currentDrawing == null) return;
        ((ShapeAnnotationCreator) currentDrawing).finish();
        // After finishing, the drawing is reset and dropped, so the next stroke starts a new
        // shape.
        releaseHandler();
    }

    private void releaseHandler() {
        if (currentDrawing == null) return;
        ((ShapeAnnotationCreator) currentDrawing).reset();
        refreshRenderer();
        // Clearing currentDrawing makes createDrawing create a fresh shape on next use.
        currentDrawing = null;
    }

    /**
     * Called when creation annotation mode default settings changed
     *
     * @param controller Controller that managed the settings
     */
    @Override
    public final void onAnnotationCreationModeSettingsChange(
            @NonNull AnnotationCreationController controller) {
        if (currentDrawing == null) return;
        // The shape in progress is discarded once the default settings no longer match it.
        if (settingsChanged()) {
            releaseHandler();
        }
    }

    /**
     * Called to check if the default creation settings changed from current.
     *
     * Override this method in subclasses if additional settings should be kept in sync
     */
    protected boolean settingsChanged() {
        // A missing drawing counts as changed; otherwise color, fill color, thickness and border
        // style are compared.
        if (currentDrawing == null || ((ShapeAnnotationCreator) currentDrawing).color != host.getColor() || ((ShapeAnnotationCreator) currentDrawing).fillColor != host.getFillColor() || ((ShapeAnnotationCreator) currentDrawing).strokeWidth != host.getThickness() || ((ShapeAnnotationCreator) currentDrawing).borderStyle != host.getBorderStyle()) {
            return true;
        }
        // A null dash array matches only a null host value; otherwise the arrays are compared with
        // equals.
        return ((ShapeAnnotationCreator) currentDrawing).dashArray != null ? !((ShapeAnnotationCreator) currentDrawing) .dashArray.equals(host.getBorderDashArray()) : host.getBorderDashArray() != null;
    }

    @NonNull
    @Override
    protected final RenderableItem createDrawing() {
        if (currentDrawing == null) {
            currentDrawing = createHandler();
        }
        ((ShapeAnnotationCreator) currentDrawing).state = RenderableItem.State.ACTIVE;
        return (ShapeAnnotationCreator) currentDrawing;
    }

    @NonNull
    protected abstract T createHandler();

}
