package com.pspdfkit.framework.jni;

import android.support.annotation.Nullable;

/**
 * Stand-in for what the native engine opens a document from: a local file path or a data provider,
 * with the password of the file.
 */
public final class NativeDocumentSource {
    @Nullable final String filePath;
    @Nullable final NativeDataProvider dataProvider;
    @Nullable final String password;

    public NativeDocumentSource(@Nullable String filePath, @Nullable NativeDataProvider dataProvider, @Nullable String password) {
        if ((filePath == null) == (dataProvider == null)) {
            throw new IllegalArgumentException("A document source is either a file path or a data provider.");
        }
        this.filePath = filePath;
        this.dataProvider = dataProvider;
        this.password = password;
    }
}
