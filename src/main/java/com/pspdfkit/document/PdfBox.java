package com.pspdfkit.document;

/**
 * The boxes of a PDF page. The order is that of the engine's box types, to which they map by
 * ordinal.
 */
public enum PdfBox {
    /**
     * Keep this order: values map to the engine's box types by ordinal.
     */
    MEDIA_BOX,
    CROP_BOX,
    BLEED_BOX,
    TRIM_BOX,
    ART_BOX
}
