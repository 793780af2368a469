package com.pspdfkit.listeners;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;

import com.pspdfkit.ui.PdfDocumentEditor;

import java.util.HashSet;

/**
 * Handles what the user asks the document editor for: being done (saving), exporting pages, and
 * the destination chosen for a file.
 */
public interface PdfDocumentEditorListener {
    /**
     * The user is done editing: save what the document editor made, then tell the listener where
     * the file was written.
     */
    void onDone(@NonNull Context context, @NonNull PdfDocumentEditor documentEditor, @NonNull View anchor,
                boolean supportsExternalStorageAccess, @NonNull OnFileWriteCompleteListener onFileWriteCompleteListener);

    /**
     * Write the selected pages, given as page indices, to a file of their own, and tell the
     * listener where it went.
     */
    void onExportPages(@NonNull Context context, @NonNull PdfDocumentEditor documentEditor, @NonNull HashSet<Integer> selectedPages,
                       @NonNull OnFileWriteCompleteListener onFileWriteCompleteListener);

    /**
     * A destination the user chose, with the request code of the chooser that asked for it.
     */
    void onFileChooserResult(@NonNull Context context, @NonNull Uri destinationUri, int requestCode,
                             @NonNull OnFileWriteCompleteListener onFileWriteCompleteListener);
}
