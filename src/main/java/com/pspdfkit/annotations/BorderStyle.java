package com.pspdfkit.annotations;

/**
 * How the border of an annotation is drawn.
 */
public enum BorderStyle {
    /**
     * Only these three; the PDF's beveled, inset and underline styles have no constant here.
     */
    SOLID,
    DASHED,
    NONE
}
