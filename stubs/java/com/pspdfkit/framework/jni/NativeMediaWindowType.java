package com.pspdfkit.framework.jni;

/**
 * Stand-in for the native engine's media window types; same order as
 * {@code com.pspdfkit.annotations.MediaWindowType}.
 */
public enum NativeMediaWindowType {
    FLOATING,
    FULLSCREEN,
    HIDDEN,
    ANNOTATION_RECTANGLE
}
