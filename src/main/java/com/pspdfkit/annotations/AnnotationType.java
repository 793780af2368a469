package com.pspdfkit.annotations;

/**
 * The kinds of PDF annotations. The order is that of the engine's annotation types, to which they
 * map by ordinal.
 */
public enum AnnotationType {
    NONE,
    /**
     * Ordinal 1, since NONE is 0. Inserting a constant shifts the engine type of every later one.
     */
    NOTE,
    LINK,
    FREETEXT,
    LINE,
    SQUARE,
    CIRCLE,
    POLYGON,
    POLYLINE,
    HIGHLIGHT,
    UNDERLINE,
    SQUIGGLY,
    STRIKEOUT,
    STAMP,
    CARET,
    INK,
    POPUP,
    FILE,
    SOUND,
    MOVIE,
    WIDGET,
    SCREEN,
    PRINTERMARK,
    TRAPNET,
    WATERMARK,
    TYPE3D,
    REDACT,
    RICHMEDIA
}
