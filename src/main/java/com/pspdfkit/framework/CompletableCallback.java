package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.util.Log;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;

/**
 * Observes a Completable with just the callbacks a caller needs: {@link #onComplete()}, and
 * {@link #onError(Throwable)}, which logs the error unless overridden.
 */
public abstract class CompletableCallback implements CompletableObserver {
    /**
     * The Disposable is not kept, so nothing can cancel the subscription through this callback.
     */
    @Override
    public void onSubscribe(@NonNull Disposable d) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(@NonNull Throwable e) {
        // An override that does not call super drops this logging.
        Logger.log(Log.ERROR, "PSPDFKit", e, "Completable failed.");
    }
}
