package com.pspdfkit.framework.jni;

/**
 * Stand-in for the native engine's document permissions, one per permission bit of the PDF
 * standard security handler; same order as {@code com.pspdfkit.document.DocumentPermissions}.
 */
public enum NativeDocumentPermissions {
    PRINTING,
    MODIFICATION,
    EXTRACT,
    ANNOTATIONS_AND_FORMS,
    FILL_FORMS,
    EXTRACT_ACCESSIBILITY,
    ASSEMBLE,
    PRINT_HIGH_QUALITY
}
