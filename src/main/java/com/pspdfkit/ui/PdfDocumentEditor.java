package com.pspdfkit.ui;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.jni.NativeDocumentEditor;
import com.pspdfkit.framework.jni.NativeDocumentSaveOptions;

import java.util.HashSet;

/**
 * Edits the pages of a document: the pages are moved in the editor, and the result is written to a
 * new file, whole or only some of its pages.
 */
public final class PdfDocumentEditor {
    @NonNull private final PdfDocument document;
    /** The engine's editor that holds the pages in their edited order. */
    @NonNull public final NativeDocumentEditor nativeEditor;

    public PdfDocumentEditor(@NonNull PdfDocument document) {
        this.document = document;
        // Built from the native handle of the given document, so every editor belongs to exactly
        // one open document.
        this.nativeEditor = new NativeDocumentEditor(document.getInternal().nativeDocument);
    }

    @NonNull
    public PdfDocument getDocument() {
        return document;
    }

    /** Moves the page at {@code from} to {@code to}; the pages between shift by one. */
    public void movePage(@IntRange(from = 0) int from, @IntRange(from = 0) int to) {
        // Positions are those of the current edited order: moving 0 to 2 in pages A B C gives B C
        // A.
        nativeEditor.movePage(from, to);
    }

    /** Writes the edited document to the file; false if it could not be written. */
    public boolean writeToFilePath(@NonNull String path, @NonNull NativeDocumentSaveOptions saveOptions) {
        return nativeEditor.writeToFilePath(path, saveOptions);
    }

    /** Writes only the given pages (editor positions) of the edited document to the file. */
    public boolean exportPagesToFilePath(@NonNull HashSet<Integer> pages, @NonNull String path,
                                         @NonNull NativeDocumentSaveOptions saveOptions) {
        // Pages are positions in the edited order; as a set, it names each page once at most, and
        // the pages are written in the editor's order.
        return nativeEditor.exportPagesToFilePath(pages, path, saveOptions);
    }
}
