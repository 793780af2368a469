package com.pspdfkit.exceptions;

/**
 * Base of the library's unchecked exceptions.
 */
public class PSPDFKitException extends RuntimeException {
    /**
     * Extends RuntimeException, so callers need not declare or catch it.
     */
    public PSPDFKitException(String message) {
        super(message);
    }
}
