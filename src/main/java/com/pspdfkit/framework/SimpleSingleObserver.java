package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.util.Log;

import io.reactivex.observers.DisposableSingleObserver;

/**
 * Observes a Single with just the callbacks a caller needs; it is its own Disposable, so the
 * subscription can be ended. Errors are logged unless {@link #onError(Throwable)} is overridden.
 */
public abstract class SimpleSingleObserver<T> extends DisposableSingleObserver<T> {
    /**
     * Does nothing by default, so subclasses override only what they need.
     */
    @Override
    public void onSuccess(@NonNull T t) {
    }

    @Override
    public void onError(@NonNull Throwable e) {
        // The error is logged and goes no further.
        Logger.log(Log.ERROR, "PSPDFKit", e, "Single failed.");
    }
}
