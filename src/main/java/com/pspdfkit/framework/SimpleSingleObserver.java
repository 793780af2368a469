package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import io.reactivex.observers.DisposableSingleObserver;

/**
 * A disposable single observer for callers that override only what they need: the result is
 * dropped and an error is logged.
 */
public class SimpleSingleObserver<T> extends DisposableSingleObserver<T> {
    @Override
    public void onSuccess(@NonNull T result) {
    }

    @Override
    public void onError(@NonNull Throwable e) {
        Logger.log(6, "PSPDFKit", e, "Unhandled error in a single observer.");
    }
}
