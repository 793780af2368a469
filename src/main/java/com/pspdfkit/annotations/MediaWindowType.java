package com.pspdfkit.annotations;

/**
 * Where a media annotation plays, as in the PDF media play parameters; same order as the
 * engine's media window types.
 */
public enum MediaWindowType {
    /**
     * Ordinal 0; ANNOTATION_RECTANGLE is 3, in the engine's order.
     */
    FLOATING,
    FULLSCREEN,
    HIDDEN,
    ANNOTATION_RECTANGLE
}
