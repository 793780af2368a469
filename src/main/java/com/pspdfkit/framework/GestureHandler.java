package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Detects taps, double taps, long presses, scrolls and flings in a stream of touch events and
 * reports them, and the end of each touch, to a {@link GestureListener}.
 */
public final class GestureHandler {

    /** Whether holding a finger down is reported as a long press. */
    public boolean longPressEnabled = true;

    /**
     * Whether double taps are detected. When they are, a single tap is confirmed only once no
     * second tap follows; otherwise it is confirmed when the finger is lifted (before onUp). Off
     * unless a user turns it on (as GestureDispatcher2 and the document view do).
     */
    public boolean doubleTapEnabled = false;

    @NonNull private final GestureListener listener;
    @NonNull private final Forwarder forwarder = new Forwarder();
    @NonNull private final GestureDetector detector;

    public GestureHandler(@NonNull Context context, @NonNull GestureListener listener) {
        // The byte argument is not used.
        this(context, listener, (byte) 0);
    }

    public GestureHandler(@NonNull Context context, @NonNull GestureListener listener, byte unused) {
        this.listener = listener;
        this.detector = new GestureDetector(context, forwarder);
    }

    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Applied on every event, so changing either flag takes effect with the next event.
        detector.setIsLongpressEnabled(longPressEnabled);
        // Without a double-tap listener, GestureDetector neither waits for a second tap nor
        // confirms single taps, so onSingleTapUp confirms them instead.
        detector.setOnDoubleTapListener(doubleTapEnabled ? forwarder : null);
        final boolean handled = detector.onTouchEvent(event);
        // onUp comes after the detector, so the tap callbacks of the same lift are reported first.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            listener.onUp(event);
        }
        return handled;
    }

    /**
     * Receives the detected gestures; every callback does nothing unless overridden.
     */
    public abstract static class GestureListener {
        public boolean onDown(MotionEvent e) {
            return false;
        }

        /** The finger left the screen, whatever gesture it made. */
        public void onUp(MotionEvent e) {
        }

        public void onShowPress(MotionEvent e) {
        }

        public void onSingleTapUp(MotionEvent e) {
        }

        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        public void onLongPress(MotionEvent e) {
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }

    private final class Forwarder extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return listener.onDown(e);
        }

        @Override
        public void onShowPress(MotionEvent e) {
            listener.onShowPress(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            listener.onSingleTapUp(e);
            // With double taps off, a tap is confirmed at once, and its result tells whether the
            // event was handled.
            return !doubleTapEnabled && listener.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return listener.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return listener.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            listener.onLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return listener.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return listener.onFling(e1, e2, velocityX, velocityY);
        }
    }
}
