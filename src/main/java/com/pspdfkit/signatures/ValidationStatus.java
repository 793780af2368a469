package com.pspdfkit.signatures;

/**
 * The outcome of validating a digital signature.
 */
public enum ValidationStatus {
    /** The signature is valid. */
    VALID,
    /** The signature is valid, with warnings (such as an untrusted certificate). */
    WARNING,
    /** The signature is invalid. */
    ERROR
}
