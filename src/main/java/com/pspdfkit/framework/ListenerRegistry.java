package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list of listeners without duplicates that reports each change to a callback. It may be read
 * while listeners are added or removed.
 */
public final class ListenerRegistry<T> implements Iterable<T> {

    /** Called after a listener has been added or removed. */
    public interface ChangeListener<T> {
        void onChanged();
    }

    /** The same as {@link ChangeListener}. */
    public interface Callback<T> extends ChangeListener<T> {
    }

    /**
     * Copy-on-write: iteration walks a snapshot, so listeners may add or remove themselves while
     * being notified.
     */
    @NonNull public final List<T> listeners = new CopyOnWriteArrayList<>();
    @Nullable private final ChangeListener<T> callback;

    public ListenerRegistry() {
        this.callback = null;
    }

    public ListenerRegistry(@NonNull ChangeListener<T> callback) {
        this.callback = callback;
    }

    public boolean isEmpty() {
        return listeners.isEmpty();
    }

    @NonNull
    @Override
    public Iterator<T> iterator() {
        return listeners.iterator();
    }

    public void add(@NonNull T listener) {
        // Equality is by equals; adding a listener already present changes nothing and does not
        // call the callback.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            if (callback != null) {
                callback.onChanged();
            }
        }
    }

    public void remove(@NonNull T listener) {
        // remove returns false when the listener was absent, so the callback fires only on a real
        // change.
        if (listeners.remove(listener)) {
            if (callback != null) {
                callback.onChanged();
            }
        }
    }
}
