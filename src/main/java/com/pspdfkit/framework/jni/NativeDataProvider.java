/*
 * Declares a byte source with a size, a string uid and ranged reads, plus optional writing:
 * supportsWriting reports it, createDataSink may return null, and replaceWithDataSink reports
 * success as a boolean.
 */
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public abstract class NativeDataProvider {
    @Nullable
    public abstract NativeDataSink createDataSink(@NonNull NativeDataSinkOption nativeDataSinkOption);

    public abstract long getSize();

    @NonNull
    public abstract String getUid();

    @NonNull
    public abstract byte[] read(long offset, long size);

    public abstract boolean replaceWithDataSink(@NonNull NativeDataSink nativeDataSink);

    public abstract boolean supportsWriting();
}
