/*
 * Routes gesture callbacks from a GestureHandler to GestureListeners grouped by GestureType.
 * setRecognizers registers a listener list per type and rebuilds the union of all listeners. Each
 * down either hands the gesture to one listener that claims it or broadcasts it, then fills a
 * per-type list of the listeners that want that gesture. Later tap, double-tap, long-press and
 * scroll callbacks go only to those lists, so the down must come first. activeHandler and
 * activeByType are state shared between callbacks and are reset on every down.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class GestureDispatcher2 {
    public GestureHandler gestureDetector;

    /**
     * Union of all registered listeners. Because it is a HashSet, a listener under several types
     * appears once, and the order in which claimsDown is asked is not registration order.
     */
    public final Set<GestureListener> handlers = new HashSet<>();
    public Map<GestureType, HandlerProvider> recognizersByType;
    /**
     * Holds an empty list for every GestureType from construction on, so the get calls in the
     * callbacks never return null.
     */
    public Map<GestureType, List<GestureListener>> activeByType;

    /**
     * Set when a listener claims the down; while set, show-press and tap-up reach only that
     * listener.
     */
    @Nullable
    GestureListener activeHandler;

    @VisibleForTesting
    private GestureDispatcher2(@NonNull Context context, byte dummy) {
        gestureDetector = new GestureHandler(context, new DispatchingListener(), (byte) 0);
        gestureDetector.longPressEnabled = true;
        gestureDetector.doubleTapEnabled = true;

        recognizersByType = new HashMap<>();
        activeByType = new HashMap<>();
        for (GestureType type : GestureType.values()) {
            activeByType.put(type, new ArrayList<GestureListener>());
        }
    }

    /**
     * Initializes a new gesture dispatcher.
     *
     * @param context The context used by the gesture detector.
     */
    public GestureDispatcher2(@NonNull Context context) {
        this(context, (byte)0);
    }

    /**
     * Replaces the listeners for one type and rebuilds handlers from every type. A listener
     * dropped from this type still gets broadcast callbacks if another type lists it.
     */
    public final void setRecognizers(GestureType type, GestureListener... recognizers) {
        HandlerProvider.HandlerList handlerList = new HandlerProvider.HandlerList(recognizers);
        recognizersByType.put(type, handlerList);
        handlers.clear();
        for (HandlerProvider provider : recognizersByType.values()) {
            handlers.addAll(provider.getHandlers());
        }
    }

    public final boolean handleTouchEvent(@NonNull MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    final class DispatchingListener extends GestureHandler.GestureListener {

        private DispatchingListener() {
        }

        @Override
        public final void onShowPress(MotionEvent event) {
            if (activeHandler != null) {
                activeHandler.onShowPress(event);
            } else {
                for (GestureListener listener : handlers) {
                    listener.onShowPress(event);
                }
            }
        }

        @Override
        public final void onSingleTapUp(MotionEvent event) {
            if (activeHandler != null) {
                activeHandler.onSingleTapUp(event);
            } else {
                for (GestureListener listener : handlers) {
                    listener.onSingleTapUp(event);
                }
            }
        }

        @Override
        public final boolean onDown(MotionEvent event) {
            // Reset on each down so a claim never carries over from the previous gesture.
            activeHandler = null;
            for (GestureListener listener : handlers) {
                if (listener.claimsDown(event)) {
                    activeHandler = listener;
                    break;
                }
            }

            if (activeHandler != null) {
                activeHandler.onDown(event);

                boolean wants = false;
                // Every registered type's list is cleared, and the claimant is added only where
                // its provider lists it and it wants that type. The method returns true if it
                // wants at least one type.
                for (GestureType type : recognizersByType.keySet()) {
                    List<GestureListener> active = activeByType.get(type);
                    active.clear();

                    HandlerProvider provider = recognizersByType.get(type);
                    if (!provider.getHandlers().contains(activeHandler)) {
                        continue;
                    }

                    if (activeHandler.wantsGesture(type, event)) {
                        active.add(activeHandler);
                        wants = true;
                    }
                }
                return wants;
            } else {
                // Example: Tap registered as [A, B] and Scroll as [B]; A wants Tap and B wants
                // both, so Tap becomes [A, B] and Scroll becomes [B], and the method returns true.
                for (GestureListener listener : handlers) {
                    listener.onDown(event);
                }

                boolean wantsAnything = false;
                for (GestureType type : recognizersByType.keySet()) {
                    List<GestureListener> active = activeByType.get(type);
                    active.clear();

                    HandlerProvider provider = recognizersByType.get(type);
                    for (GestureListener listener : provider.getHandlers()) {
                        if (listener.wantsGesture(type, event)) {
                            active.add(listener);
                            wantsAnything = true;
                        }
                    }
                }
                return wantsAnything;
            }
        }

        // Tap detection

        @Override
        public final boolean onSingleTapConfirmed(MotionEvent event) {
            boolean handled = false;
            List<GestureListener> activeForType = activeByType.get(GestureType.Tap);
            for (GestureListener listener : activeForType) {
                // The first listener that returns true stops the loop. The list is cleared
                // afterwards, so a repeated confirm without a new down reaches nobody.
                if ((handled = listener.onSingleTapConfirmed(event))) {
                    break;
                }
            }
            activeByType.get(GestureType.Tap).clear();
            return handled;
        }

        // Double tap detection

        @Override
        public final boolean onDoubleTap(MotionEvent event) {
            boolean handled = false;
            List<GestureListener> activeForType = activeByType.get(GestureType.DoubleTap);
            for (GestureListener listener : activeForType) {
                // onDoubleTap started the gesture on the first down; the detected double tap ends it.
                if ((handled = listener.onDoubleTapUp(event))) {
                    break;
                }
            }
            activeByType.get(GestureType.DoubleTap).clear();
            return handled;
        }

        @Override
        public final void onLongPress(MotionEvent event) {
            // The first listener that accepts the long press wins, and every other listener in the
            // list then gets onSingleTapUp, including those already refused. If none accepts,
            // nothing more is sent, and the list is kept.
            int size = activeByType.get(GestureType.LongPress).size();

            for (int i = 0; i < size; ++i) {
                GestureListener l = activeByType.get(GestureType.LongPress).get(i);
                if (l.onLongPress(event)) {
                    for (int j = 0; j < size; ++j) {
                        if (j != i) {
                            // the long press has been captured, so the other listeners get a tap up
                            activeByType.get(GestureType.LongPress).get(j).onSingleTapUp(event);
                        }
                    }
                    return;
                }
            }
        }

        // Scrolling

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Listeners that return false are removed, so later scroll events of the same gesture
            // skip them. Example: with [A, B, C], A returns false and is dropped, then B returns
            // true and the list becomes [B]; C is not called.
            List<GestureListener> activeForType = activeByType.get(GestureType.Scroll);
            Iterator<GestureListener> iterator = activeForType.iterator();
            while (iterator.hasNext()) {
                GestureListener l = iterator.next();
                if (l.onScroll(e1, e2, distanceX, distanceY)) {
                    // event captured! We don't want any other listeners to react to this
                    if (activeForType.size() > 1) {
                        activeForType.clear();
                        activeForType.add(l);
                    }

                    return true;
                }

                // we filter the captured elements to only keep the ones that are currently reacting
                iterator.remove();
            }
            return false;
        }
    }
}
