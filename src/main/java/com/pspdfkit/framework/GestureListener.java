package com.pspdfkit.framework;

import android.view.MotionEvent;

/**
 * Boolean results mean the event was handled and stop dispatch to later listeners. claimsDown lets
 * one listener take the whole gesture.
 */
public interface GestureListener {

    boolean wantsGesture(GestureType type, MotionEvent event);

    boolean claimsDown(MotionEvent event);

    void onDown(MotionEvent event);

    void onShowPress(MotionEvent event);

    boolean onDoubleTap(MotionEvent event);

    boolean onSingleTapConfirmed(MotionEvent event);

    void onSingleTapUp(MotionEvent event);

    boolean onLongPress(MotionEvent event);

    boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    // The per-type callbacks of GestureDispatcher: a gesture is claimed when it starts
    // (onGesture) and handled when it ends (onTapUp, onDoubleTapUp, onLongPressUp).

    void onTouchDown(MotionEvent e);

    void onTouchUp(MotionEvent e);

    void onTouchCancel(MotionEvent e);

    boolean onGesture(GestureType type, MotionEvent e);

    boolean onTapUp(MotionEvent e);

    boolean onDoubleTapUp(MotionEvent e);

    boolean onLongPressUp(MotionEvent e);

    boolean onSingleTap(MotionEvent e);
}
