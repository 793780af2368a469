package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Stand-in for the native engine's processor callbacks, which the Java side implements: progress
 * while pages are processed, then an error or the completion, and whether the work was cancelled.
 */
public abstract class NativeProcessorDelegate {
    public abstract void progress(int progress, int total);

    public abstract void error(@NonNull NativeProcessorErrorType errorType, @NonNull String message);

    public abstract void completion(boolean success, @Nullable String message);

    public abstract boolean isCanceled();
}
