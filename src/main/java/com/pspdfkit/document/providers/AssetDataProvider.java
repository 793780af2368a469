package com.pspdfkit.document.providers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.CryptoUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a document from the application's assets. The asset is read whole the first time it is
 * needed, with the application context that PSPDFKit was initialised with.
 */
public class AssetDataProvider extends InputStreamDataProvider {
    @NonNull private final String assetPath;

    public AssetDataProvider(@NonNull String assetPath) {
        this.assetPath = assetPath;
    }

    @NonNull
    @Override
    InputStream openInputStream(@NonNull Context context) throws IOException {
        // The path is relative to the assets root. open throws IOException if the asset is
        // missing.
        return context.getAssets().open(assetPath);
    }

    @NonNull
    @Override
    String describe() {
        return "asset " + assetPath;
    }

    @Nullable
    @Override
    public String getTitle() {
        // Returns the last path segment: "docs/guide.pdf" gives "guide.pdf". Without a slash,
        // lastIndexOf is -1 and the whole path is kept.
        return assetPath.substring(assetPath.lastIndexOf('/') + 1);
    }

    @NonNull
    @Override
    public String getUid() {
        // The "asset:" prefix keeps the hashed text apart from URI strings.
        return CryptoUtils.computeDigest(("asset:" + assetPath).getBytes());
    }
}
