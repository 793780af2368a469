package com.pspdfkit.document.providers;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.FileNameSanitizer;
import com.pspdfkit.framework.ServiceLocator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * A provider whose document is read whole from a stream the first time it is needed, with the
 * application context that PSPDFKit was initialised with, and kept until released.
 */
abstract class InputStreamDataProvider implements DataProvider {
    /**
     * Null until the first read and again after release; guarded by this object's lock.
     */
    private byte[] data;

    /** Opens the document's stream; what it reads is named in the errors. */
    @NonNull
    abstract InputStream openInputStream(@NonNull Context context) throws IOException;

    /** What the document is read from, for the errors. */
    @NonNull
    abstract String describe();

    @NonNull
    private synchronized byte[] data() {
        // The stream is read once and then served from memory. A read after release reads the
        // stream again.
        if (data == null) {
            Context context = ServiceLocator.getAppContext();
            // The app context is null until PSPDFKit is initialised.
            if (context == null) {
                throw new IllegalStateException("You must initialize PSPDFKit before reading " + describe() + ".");
            }
            // try-with-resources closes the stream even when copying fails.
            try (InputStream in = openInputStream(context)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                FileNameSanitizer.copy(in, out);
                data = out.toByteArray();
            } catch (IOException e) {
                // Wrapped unchecked, because the DataProvider methods declare no exceptions.
                throw new IllegalStateException("Could not read " + describe(), e);
            }
        }
        return data;
    }

    @NonNull
    @Override
    public byte[] read(long size, long offset) {
        // copyOfRange pads with zeros past the end: reading 100 bytes at offset 950 of 1000 gives
        // 50 data bytes and 50 zeros.
        return Arrays.copyOfRange(data(), (int) offset, (int) (offset + size));
    }

    @Override
    public long getSize() {
        // Learning the size reads the whole stream.
        return data().length;
    }

    @Override
    public synchronized void release() {
        data = null;
    }
}
