package com.pspdfkit.framework.jni;

/**
 * Stand-in for the native engine's page box kinds; same order as {@code com.pspdfkit.document.PdfBox}.
 */
public enum NativePDFBoxType {
    MEDIA_BOX,
    CROP_BOX,
    BLEED_BOX,
    TRIM_BOX,
    ART_BOX
}
