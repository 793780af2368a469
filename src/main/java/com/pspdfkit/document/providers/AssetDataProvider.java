package com.pspdfkit.document.providers;

import android.content.Context;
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
 * Reads a document from the application's assets. The asset is read whole the first time it is
 * needed, with the application context that PSPDFKit was initialised with.
 */
public class AssetDataProvider implements DataProvider {
    @NonNull private final String assetPath;
    @Nullable private byte[] data;

    public AssetDataProvider(@NonNull String assetPath) {
        this.assetPath = assetPath;
    }

    @NonNull
    private synchronized byte[] data() {
        if (data == null) {
            Context context = ServiceLocator.getAppContext();
            if (context == null) {
                throw new IllegalStateException("You must initialize PSPDFKit before reading assets.");
            }
            try (InputStream in = context.getAssets().open(assetPath)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                FileNameSanitizer.copy(in, out);
                data = out.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException("Could not read asset " + assetPath, e);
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
        return assetPath.substring(assetPath.lastIndexOf('/') + 1);
    }

    @NonNull
    @Override
    public String getUid() {
        return CryptoUtils.computeDigest(("asset:" + assetPath).getBytes());
    }

    @Override
    public synchronized void release() {
        data = null;
    }
}
