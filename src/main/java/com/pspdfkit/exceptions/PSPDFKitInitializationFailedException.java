package com.pspdfkit.exceptions;

/**
 * Thrown when the library can't be initialised for a reason other than the licence.
 */
public class PSPDFKitInitializationFailedException extends PSPDFKitException {
    /**
     * Kept apart from the licence exception, so callers can tell the two causes apart.
     */
    public PSPDFKitInitializationFailedException(String message) {
        super(message);
    }
}
