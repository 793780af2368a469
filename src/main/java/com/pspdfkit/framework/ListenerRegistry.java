package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list of listeners without duplicates that reports each change to a callback. It may be read
 * while listeners are added or removed.
 */
public final class ListenerRegistry<T> {

    /** Called after a listener has been added or removed. */
    public interface Callback<T> {
        void onChanged();
    }

    @NonNull public final List<T> listeners = new CopyOnWriteArrayList<>();
    @NonNull private final Callback<T> callback;

    public ListenerRegistry(@NonNull Callback<T> callback) {
        this.callback = callback;
    }

    public void add(@NonNull T listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            callback.onChanged();
        }
    }

    public void remove(@NonNull T listener) {
        if (listeners.remove(listener)) {
            callback.onChanged();
        }
    }
}
