package com.pspdfkit.annotations;

/**
 * The flags of a PDF annotation (PDF 32000-1, 12.5.3), in the order of their bits.
 */
public enum AnnotationFlags {
    /**
     * PDF bit 1 (value 1); each later constant is the next bit, so LOCKEDCONTENTS is bit 10 (value
     * 512).
     */
    INVISIBLE,
    HIDDEN,
    PRINT,
    NOZOOM,
    NOROTATE,
    NOVIEW,
    READONLY,
    LOCKED,
    TOGGLENOVIEW,
    LOCKEDCONTENTS
}
