package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base class for gesture dispatchers.
 *
 * Routes {@link #onGesture} to one callback per gesture type.
 */
public abstract class GestureDispatcher implements GestureListener {

    /** Raw MotionEvent dispatchers. */
    @Override public void onTouchDown(MotionEvent e) { }
    /**
     * Default no-op so subclasses override only the raw touch events they need.
     */
    @Override public void onTouchUp(MotionEvent e) { }
    @Override public void onTouchCancel(MotionEvent e) { }

    /**
     * Gesture-start callbacks return true to claim the gesture; the defaults claim nothing, so
     * follow-up events are not expected.
     */
    public boolean onTap(MotionEvent e) { return false; }
    @Override public boolean onTapUp(MotionEvent e) { return false; }
    @Override public boolean onLongPressUp(MotionEvent e) { return false; }
    public boolean onDoubleTap(MotionEvent e) { return false; }
    @Override public boolean onDoubleTapUp(MotionEvent e) { return false; }
    public boolean onLongPress() { return false; }
    @Override public boolean onSingleTap(MotionEvent e) { return false; }
    public boolean onScrollStart(MotionEvent e) { return false; }
    @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { return false; }

    /**
     * GestureDispatcher2 drives its listeners through these; they pass each detected event on to
     * the per-type callbacks above. A gesture is wanted when its start is claimed.
     */
    @Override public boolean wantsGesture(GestureType type, MotionEvent e) { return onGesture(type, e); }
    @Override public boolean claimsDown(MotionEvent e) { return false; }
    @Override public void onDown(MotionEvent e) { onTouchDown(e); }
    @Override public void onShowPress(MotionEvent e) { }
    @Override public void onSingleTapUp(MotionEvent e) { onTouchUp(e); }
    @Override public boolean onSingleTapConfirmed(MotionEvent e) { return onTapUp(e); }
    @Override public boolean onLongPress(MotionEvent e) { return onLongPressUp(e); }

    /**
     * Final so every gesture start goes through this switch; subclasses override the per-type
     * callbacks instead.
     */
    @Override
    public final boolean onGesture(GestureType type, MotionEvent e) {
        switch (type) {
            case Tap:
                return onTap(e);
            case DoubleTap:
                return onDoubleTap(e);
            case LongPress:
                return onLongPress();
            case Scroll:
                return onScrollStart(e);
            default:
                // Any gesture type without a case lands here and is reported as not handled.
                Logger.log(1, "PSPDFKit.Gestures", "Encountered unhandled gesture.");
                return false;
        }
    }

    /**
     * CompositeGestureListener
     *
     * Combines several gesture listeners into a single one.
     *
     * When a gesture starts, all listeners become candidates for it. Follow-up events of that
     * gesture are passed to the candidates in the order of the listener list, until one of them
     * handles the event.
     */
    public static final class CompositeGestureListener extends GestureDispatcher {

        /**
         * Kept as passed in, not copied, so later changes to the caller's list affect dispatch.
         */
        @NonNull
        private final List<GestureListener> listeners;

        @NonNull
        private final List<GestureListener> tapListeners;
        @NonNull
        private final List<GestureListener> doubleTapListeners;
        @NonNull
        private final List<GestureListener> longPressListeners;
        @NonNull
        private final List<GestureListener> scrollListeners;

        /**
         * Each candidate list starts sized to hold every listener, since a gesture start adds them
         * all.
         */
        public CompositeGestureListener(@NonNull final List<GestureListener> listeners) {
            this.listeners = listeners;

            // Create all other sub-listener lists.
            tapListeners = new ArrayList<>(listeners.size());
            doubleTapListeners = new ArrayList<>(listeners.size());
            longPressListeners = new ArrayList<>(listeners.size());
            scrollListeners = new ArrayList<>(listeners.size());
        }

        /**
         * Raw touch events go to every listener unconditionally; their order is the list order and
         * nothing can stop propagation.
         */
        @Override
        public final void onTouchUp(MotionEvent e) {
            for (GestureListener l : listeners) {
                l.onTouchUp(e);
            }
        }

        @Override
        public final void onTouchDown(MotionEvent e) {
            for (GestureListener l : listeners) {
                l.onTouchDown(e);
            }
        }

        @Override
        public final void onTouchCancel(MotionEvent e) {
            for (GestureListener l : listeners) {
                l.onTouchCancel(e);
            }
        }

        /**
         * Every listener becomes a tap candidate; the result is false only when the listener list
         * is empty.
         */
        @Override
        public final boolean onTap(MotionEvent e) {
            tapListeners.clear();
            for (GestureListener l : listeners) {
                tapListeners.add(l);
            }
            return !tapListeners.isEmpty();
        }

        /**
         * Candidates are cleared after any tap-up, handled or not, so a later tap-up without a new
         * tap start reaches nobody.
         */
        @Override
        public final boolean onTapUp(MotionEvent e) {
            boolean result = false;

            // Stop at the first candidate that handles the event.
            for (GestureListener l : tapListeners) {
                if (l.onTapUp(e)) {
                    result = true;
                    break;
                }
            }
            tapListeners.clear();
            return result;
        }

        @Override
        public final boolean onDoubleTap(MotionEvent e) {
            doubleTapListeners.clear();
            for (GestureListener l : listeners) {
                doubleTapListeners.add(l);
            }
            return !doubleTapListeners.isEmpty();
        }

        /**
         * Same first-handler-wins rule as tap-up, over the double-tap candidates.
         */
        @Override
        public final boolean onDoubleTapUp(MotionEvent e) {
            boolean result = false;

            // Stop at the first candidate that handles the event.
            for (GestureListener l : doubleTapListeners) {
                if (l.onDoubleTapUp(e)) {
                    result = true;
                    break;
                }
            }
            doubleTapListeners.clear();
            return result;
        }

        @Override
        public final boolean onLongPress() {
            longPressListeners.clear();
            for (GestureListener l : listeners) {
                longPressListeners.add(l);
            }
            return !longPressListeners.isEmpty();
        }

        /**
         * Same first-handler-wins rule as tap-up, over the long-press candidates.
         */
        @Override
        public final boolean onLongPressUp(MotionEvent e) {
            boolean result = false;

            // Stop at the first candidate that handles the event.
            for (GestureListener l : longPressListeners) {
                if (l.onLongPressUp(e)) {
                    result = true;
                    break;
                }
            }
            longPressListeners.clear();
            return result;
        }

        /**
         * Resets scroll candidates to all listeners; onScroll then narrows them as the scroll goes
         * on.
         */
        @Override
        public final boolean onScrollStart(MotionEvent e) {
            scrollListeners.clear();
            for (GestureListener l : listeners) {
                scrollListeners.add(l);
            }
            return !scrollListeners.isEmpty();
        }

        /**
         * Unlike the other follow-ups, candidates persist across scroll events; a listener that
         * declines is dropped for the rest of the gesture, and one that accepts becomes the only
         * candidate.
         */
        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean result = false;

            // Stop at the first candidate that handles the event.
            Iterator<GestureListener> iterator = scrollListeners.iterator();
            while (iterator.hasNext()) {
                GestureListener l = iterator.next();
                if (l.onScroll(e1, e2, distanceX, distanceY)) {
                    result = true;

                    // Further scroll events only go to the listener that handled this one.
                    scrollListeners.clear();
                    scrollListeners.add(l);
                    break;
                } else {
                    // If this listener doesn't process scroll events, don't propagate further to this listener.
                    iterator.remove();
                }
            }
            return result;
        }
    }
}
