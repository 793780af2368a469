package com.pspdfkit.annotations;

/**
 * The shapes at the ends of lines and polylines (PDF 32000-1, table 176). The order is the one
 * written to the engine.
 */
public enum LineEndType {
    /**
     * Ordinal 0, which getLineEndPair falls back to when fewer than two ends are stored.
     */
    NONE,
    SQUARE,
    CIRCLE,
    DIAMOND,
    OPEN_ARROW,
    CLOSED_ARROW,
    BUTT,
    REVERSE_OPEN_ARROW,
    REVERSE_CLOSED_ARROW,
    SLASH
}
