package com.pspdfkit.framework.jni;

/**
 * Stand-in for the native engine's annotation processing modes; same order as
 * {@code PdfProcessorTask.AnnotationProcessingMode}.
 */
public enum NativeAnnotationProcessingMode {
    KEEP,
    FLATTEN,
    DELETE
}
