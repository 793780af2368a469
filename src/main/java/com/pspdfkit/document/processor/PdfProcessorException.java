package com.pspdfkit.document.processor;

import com.pspdfkit.exceptions.PSPDFKitException;

/**
 * The document processor could not write the processed document.
 */
public class PdfProcessorException extends PSPDFKitException {
    /**
     * Unchecked, as a PSPDFKitException, so callers need not declare it.
     */
    public PdfProcessorException(String message) {
        super(message);
    }
}
