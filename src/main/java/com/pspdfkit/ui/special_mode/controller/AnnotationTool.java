package com.pspdfkit.ui.special_mode.controller;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;

/**
 * The annotation creation tools, each with the annotation type it makes or changes.
 */
public enum AnnotationTool {
    NONE(AnnotationType.NONE),
    HIGHLIGHT(AnnotationType.HIGHLIGHT),
    STRIKEOUT(AnnotationType.STRIKEOUT),
    SQUIGGLY(AnnotationType.SQUIGGLY),
    UNDERLINE(AnnotationType.UNDERLINE),
    NOTE(AnnotationType.NOTE),
    FREETEXT(AnnotationType.FREETEXT),
    INK(AnnotationType.INK),
    LINE(AnnotationType.LINE),
    SQUARE(AnnotationType.SQUARE),
    CIRCLE(AnnotationType.CIRCLE),
    POLYGON(AnnotationType.POLYGON),
    POLYLINE(AnnotationType.POLYLINE),
    /**
     * STAMP must stay before IMAGE and CAMERA, and INK before ERASER, for fromAnnotationType to
     * return STAMP and INK for those types.
     */
    STAMP(AnnotationType.STAMP),
    /** Places a picture as an image stamp. */
    IMAGE(AnnotationType.STAMP),
    /** Places a photo taken with the camera as an image stamp. */
    CAMERA(AnnotationType.STAMP),
    /** Erases parts of ink drawings. */
    ERASER(AnnotationType.INK);

    @NonNull private final AnnotationType annotationType;

    AnnotationTool(@NonNull AnnotationType annotationType) {
        this.annotationType = annotationType;
    }

    /** The tool that makes annotations of the type, or {@link #NONE}. */
    @NonNull
    public static AnnotationTool fromAnnotationType(@NonNull AnnotationType annotationType) {
        // Scans in declaration order and returns the first match, so STAMP wins over IMAGE and
        // CAMERA, and INK over ERASER.
        for (AnnotationTool tool : values()) {
            if (tool.annotationType == annotationType) {
                return tool;
            }
        }
        // Types that no tool makes map to NONE, and so does AnnotationType.NONE itself.
        return NONE;
    }

    @NonNull
    public AnnotationType toAnnotationType() {
        return annotationType;
    }
}
