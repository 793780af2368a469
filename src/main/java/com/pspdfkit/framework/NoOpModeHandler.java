/*
 * Handler for the state with no annotation tool. It consumes no touches, draws nothing and has
 * nothing to commit, and it only tells the controller about attach, unregister and page release.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.view.MotionEvent;

import com.pspdfkit.events.EventBus;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

public final class NoOpModeHandler implements AnnotationToolModeHandler {

    @NonNull
    private final AnnotationModeController controller;

    public NoOpModeHandler(@NonNull AnnotationModeController controller) {
        this.controller = controller;
    }

    @Override
    public void attach(@NonNull PageModeHost pageModeHost, EventBus eventBus) {
        controller.onHandlerAttached(this);
    }

    @Override
    public void transformRects(@NonNull Matrix matrix) {
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Returning false leaves every touch unconsumed for other handling.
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
        // Reports false after notifying the controller; page release below does the same.
        return false;
    }

    @Override
    public boolean onPageReleased() {
        controller.onHandlerReleasedWithPage(this);
        return false;
    }

    @NonNull
    @Override
    public AnnotationCategory getAnnotationType() {
        // Pairs with AnnotationTool.NONE below, so no annotation kind is tied to this handler.
        return AnnotationCategory.NONE_ANNOTATIONS;
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.NONE;
    }
}
