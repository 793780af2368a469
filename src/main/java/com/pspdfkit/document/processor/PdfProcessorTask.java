package com.pspdfkit.document.processor;

import android.support.annotation.NonNull;

import com.pspdfkit.document.PdfDocument;

/**
 * What the document processor is to do: write a copy of the document with its annotations kept,
 * flattened or deleted.
 */
public final class PdfProcessorTask {

    /** What becomes of the annotations in the processed copy. */
    public enum AnnotationProcessingMode {
        /** Kept as they are. */
        KEEP,
        /** Form fields are drawn into the page content and are no longer fields. */
        FLATTEN,
        /** Removed, form fields with them. */
        DELETE
    }

    @NonNull final PdfDocument document;
    /**
     * PdfProcessor maps this to the native mode by its ordinal, so the order of the constants must
     * not change.
     */
    @NonNull final AnnotationProcessingMode annotationProcessingMode;

    public PdfProcessorTask(@NonNull PdfDocument document, @NonNull AnnotationProcessingMode annotationProcessingMode) {
        this.document = document;
        this.annotationProcessingMode = annotationProcessingMode;
    }
}
