package com.pspdfkit.document.printing;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.processor.PdfProcessorTask;
import com.pspdfkit.document.processor.PdfProcessorTask.AnnotationProcessingMode;

/**
 * What the user chose in the print dialog: the name of the printed document and what becomes of
 * its annotations.
 */
public final class PrintOptions {
    /**
     * A null or empty name makes the printed job use the document's title.
     */
    @Nullable private final String documentName;
    @NonNull private final AnnotationProcessingMode annotationProcessingMode;

    /** @param documentName the name of the printed document; null for the document's title. */
    public PrintOptions(@Nullable String documentName, @NonNull AnnotationProcessingMode annotationProcessingMode) {
        this.documentName = documentName;
        this.annotationProcessingMode = annotationProcessingMode;
    }

    @Nullable
    public String getDocumentName() {
        return documentName;
    }

    @NonNull
    public AnnotationProcessingMode getAnnotationProcessingMode() {
        return annotationProcessingMode;
    }

    /** The processing the document needs before it is printed; null when it is printed as it is. */
    @Nullable
    public PdfProcessorTask getProcessorTask(@NonNull PdfDocument document) {
        // KEEP needs no processing. FLATTEN and DELETE give a new task on each call.
        return annotationProcessingMode == AnnotationProcessingMode.KEEP ? null : new PdfProcessorTask(document, annotationProcessingMode);
    }
}
