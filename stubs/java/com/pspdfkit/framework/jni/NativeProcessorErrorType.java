package com.pspdfkit.framework.jni;

/**
 * Stand-in for the native engine's kinds of processor errors.
 */
public enum NativeProcessorErrorType {
    /** The caller cancelled the work. */
    CANCELLED,
    /** The document could not be read or processed. */
    PROCESSING_FAILED,
    /** The result could not be written to the sink. */
    WRITE_FAILED
}
