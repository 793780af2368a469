package com.pspdfkit.document.providers;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.CryptoUtils;
import com.pspdfkit.framework.FileNameSanitizer;
import com.pspdfkit.framework.ServiceLocator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Reads a document through the content resolver, for URIs with no local file behind them. The
 * content is read whole the first time it is needed, with the application context that PSPDFKit
 * was initialised with.
 */
public class ContentResolverDataProvider implements DataProvider {
    @NonNull private final Uri uri;
    @Nullable private byte[] data;

    public ContentResolverDataProvider(@NonNull Uri uri) {
        this.uri = uri;
    }

    @NonNull
    private synchronized byte[] data() {
        if (data == null) {
            Context context = ServiceLocator.getAppContext();
            if (context == null) {
                throw new IllegalStateException("You must initialize PSPDFKit before reading content URIs.");
            }
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                if (in == null) {
                    throw new IOException("No content for " + uri);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                FileNameSanitizer.copy(in, out);
                data = out.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException("Could not read " + uri, e);
            }
        }
        return data;
    }

    @NonNull
    @Override
    public byte[] read(long size, long offset) {
        return Arrays.copyOfRange(data(), (int) offset, (int) (offset + size));
    }

    @Override
    public long getSize() {
        return data().length;
    }

    @Nullable
    @Override
    public String getTitle() {
        return uri.getLastPathSegment();
    }

    @NonNull
    @Override
    public String getUid() {
        return CryptoUtils.computeDigest(uri.toString().getBytes());
    }

    @Override
    public synchronized void release() {
        data = null;
    }
}
