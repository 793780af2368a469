/*
 * Passes the engine's output bytes to a file stream, reporting each write and the final close as
 * success or failure instead of throwing.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.framework.jni.NativeDataSink;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A data sink that writes to a file stream; finishing closes the stream.
 */
public final class FileDataSink extends NativeDataSink {
    @NonNull private final FileOutputStream outputStream;

    public FileDataSink(@NonNull FileOutputStream outputStream) {
        this.outputStream = outputStream;
    }

    @Override
    public boolean writeData(@NonNull byte[] data) {
        try {
            outputStream.write(data);
            return true;
        } catch (IOException e) {
            // An I/O error becomes false, so no exception leaves this method.
            return false;
        }
    }

    @Override
    public boolean finish() {
        try {
            // Afterwards the stream takes no more writes.
            outputStream.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
