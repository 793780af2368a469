package com.pspdfkit.document.providers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Supplies the bytes of a PDF document that is not a local file, such as an asset, content from a
 * content provider, or data in memory.
 */
public interface DataProvider {
    /**
     * Reads {@code size} bytes beginning at {@code offset}. The returned array may be longer than
     * size; only its first size bytes are the data.
     */
    @NonNull
    byte[] read(long size, long offset);

    /** The number of bytes of the document. */
    long getSize();

    /** The title of the document, if the provider knows one. */
    @Nullable
    String getTitle();

    /** A stable identifier of the document's content. */
    @NonNull
    String getUid();

    /** Frees what the provider holds; it is not read again afterwards. */
    void release();
}
