package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

/**
 * Stand-in for the native engine's data sink: where the engine writes a file's bytes, in order, and
 * then finishes.
 */
public abstract class NativeDataSink {
    /** Appends the bytes; false if they could not be written. */
    public abstract boolean writeData(@NonNull byte[] data);

    /** Ends the write; false if it could not be completed. */
    public abstract boolean finish();
}
