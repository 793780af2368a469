package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;

/**
 * A completable observer for callers that override only what they need; an error is logged.
 */
public abstract class CompletableCallback implements CompletableObserver {
    @Override
    public void onSubscribe(@NonNull Disposable d) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(@NonNull Throwable e) {
        Logger.log(6, "PSPDFKit", e, "Unhandled error in a completable.");
    }
}
