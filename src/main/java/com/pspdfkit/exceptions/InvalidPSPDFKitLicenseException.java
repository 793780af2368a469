package com.pspdfkit.exceptions;

/**
 * Thrown when the licence key is refused, or when the licence does not cover a feature.
 */
public class InvalidPSPDFKitLicenseException extends PSPDFKitException {
    /**
     * Unchecked, like every PSPDFKitException, and carries only a message.
     */
    public InvalidPSPDFKitLicenseException(String message) {
        super(message);
    }
}
