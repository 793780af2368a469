/*
 * Contract for a mode handler on one page: a host attaches it with an event bus, then feeds it
 * touches, matrix changes and draw passes, and later asks it to commit, unregister or release.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.view.MotionEvent;

import com.pspdfkit.events.EventBus;

public interface AnnotationModeHandler {

    void attach(@NonNull PageModeHost pageModeHost, EventBus eventBus);

    void transformRects(@NonNull Matrix matrix);

    boolean onTouchEvent(@NonNull MotionEvent event);

    void draw(Canvas canvas);

    boolean commitPending();

    boolean unregisterHandler();

    boolean onPageReleased();

    @NonNull
    AnnotationCategory getAnnotationType();
}
