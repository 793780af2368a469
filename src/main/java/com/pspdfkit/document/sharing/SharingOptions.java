package com.pspdfkit.document.sharing;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.processor.PdfProcessorTask;
import com.pspdfkit.document.processor.PdfProcessorTask.AnnotationProcessingMode;

/**
 * What the user chose in the sharing dialog: the name of the shared file and what becomes of the
 * document's annotations.
 */
public final class SharingOptions {
    /**
     * Given without ".pdf". A null name makes the shared file use the document's title.
     */
    @Nullable private final String documentName;
    @NonNull private final AnnotationProcessingMode annotationProcessingMode;

    /** @param documentName the name of the shared file, without ".pdf"; null for the document's title. */
    public SharingOptions(@Nullable String documentName, @NonNull AnnotationProcessingMode annotationProcessingMode) {
        this.documentName = documentName;
        this.annotationProcessingMode = annotationProcessingMode;
    }

    @Nullable
    public String getDocumentName() {
        return documentName;
    }

    /** The processing of the shared copy; null when the document is shared as it is. */
    @Nullable
    public PdfProcessorTask getProcessorTask(@NonNull PdfDocument document) {
        // KEEP shares the document as it is. FLATTEN and DELETE give a new task on each call.
        return annotationProcessingMode == AnnotationProcessingMode.KEEP ? null : new PdfProcessorTask(document, annotationProcessingMode);
    }
}
