/*
 * Supplies the listener list for one gesture type; HandlerList wraps a varargs array.
 */
package com.pspdfkit.framework;

import java.util.Arrays;
import java.util.List;

public interface HandlerProvider {
    List<GestureListener> getHandlers();

    final class HandlerList implements HandlerProvider {
        private final List<GestureListener> handlers;

        public HandlerList(GestureListener... listeners) {
            // Arrays.asList gives a fixed-size list backed by the array, so add or remove on it
            // throws.
            this.handlers = Arrays.asList(listeners);
        }

        @Override
        public final List<GestureListener> getHandlers() {
            return handlers;
        }
    }
}
