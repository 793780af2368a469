package com.pspdfkit.framework.jni;

import android.graphics.Bitmap;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

/**
 * Stand-in for the native engine's document editor: the pages of a document as the editor holds
 * them, rendered like the document's own pages.
 */
public final class NativeDocumentEditor {
    @NonNull private final NativeDocument document;

    public NativeDocumentEditor(@NonNull NativeDocument document) {
        this.document = document;
    }

    /** Fills the bitmap with the editor's page, scaled to the bitmap. */
    public void render(@IntRange(from = 0) int pageIndex, @NonNull Bitmap bitmap, @NonNull NativePageRenderingConfig config) {
        document.getPage(pageIndex).renderPage(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), config);
    }
}
