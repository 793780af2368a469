package com.pspdfkit.framework.jni;

/**
 * Stand-in for the native engine's licensed features.
 */
public enum NativeLicenseFeatures {
    DIGITAL_SIGNATURES,
    ANNOTATION_EDITING,
    ACRO_FORMS,
    TEXT_SELECTION,
    INDEXED_FTS,
    PDF_CREATION,
    DOCUMENT_EDITING
}
