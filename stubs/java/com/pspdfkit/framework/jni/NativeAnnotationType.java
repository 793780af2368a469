package com.pspdfkit.framework.jni;

/**
 * Stand-in for the native engine's annotation types; same order as
 * {@code com.pspdfkit.annotations.AnnotationType}. Each maps to a PDF annotation subtype.
 */
public enum NativeAnnotationType {
    NONE(null),
    NOTE("Text"),
    LINK("Link"),
    FREETEXT("FreeText"),
    LINE("Line"),
    SQUARE("Square"),
    CIRCLE("Circle"),
    POLYGON("Polygon"),
    POLYLINE("PolyLine"),
    HIGHLIGHT("Highlight"),
    UNDERLINE("Underline"),
    SQUIGGLY("Squiggly"),
    STRIKEOUT("StrikeOut"),
    STAMP("Stamp"),
    CARET("Caret"),
    INK("Ink"),
    POPUP("Popup"),
    FILE("FileAttachment"),
    SOUND("Sound"),
    MOVIE("Movie"),
    WIDGET("Widget"),
    SCREEN("Screen"),
    PRINTERMARK("PrinterMark"),
    TRAPNET("TrapNet"),
    WATERMARK("Watermark"),
    TYPE3D("3D"),
    REDACT("Redact"),
    RICHMEDIA("RichMedia");

    /** The PDF /Subtype name of the annotation dictionary. */
    final String pdfSubtype;

    NativeAnnotationType(String pdfSubtype) {
        this.pdfSubtype = pdfSubtype;
    }
}
