package com.pspdfkit.document.providers;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.CryptoUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a document through the content resolver, for URIs with no local file behind them. The
 * content is read whole the first time it is needed, with the application context that PSPDFKit
 * was initialised with.
 */
public class ContentResolverDataProvider extends InputStreamDataProvider {
    @NonNull private final Uri uri;

    public ContentResolverDataProvider(@NonNull Uri uri) {
        this.uri = uri;
    }

    @NonNull
    @Override
    InputStream openInputStream(@NonNull Context context) throws IOException {
        // The content resolver may return null instead of throwing. This turns it into an
        // IOException that names the URI.
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("No content for " + uri);
        }
        return in;
    }

    @NonNull
    @Override
    String describe() {
        return uri.toString();
    }

    @Nullable
    @Override
    public String getTitle() {
        // Null when the URI has no path segments.
        return uri.getLastPathSegment();
    }

    @NonNull
    @Override
    public String getUid() {
        // Derived from the URI text alone; the content is not read for it.
        return CryptoUtils.computeDigest(uri.toString().getBytes());
    }
}
