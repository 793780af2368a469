package com.pspdfkit.listeners;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.pspdfkit.document.PdfDocument;

/**
 * Told of changes of the document a {@link com.pspdfkit.ui.PdfFragment} shows; a callback does
 * nothing unless it is overridden.
 */
public abstract class SimpleDocumentListener {
    /** The page with the index became the current page. */
    public void onPageChanged(@NonNull PdfDocument document, @IntRange(from = 0) int pageIndex) {
    }
}
