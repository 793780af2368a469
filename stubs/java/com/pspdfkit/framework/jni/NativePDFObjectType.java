package com.pspdfkit.framework.jni;

/**
 * Stand-in for the native engine's PDF object types.
 */
public enum NativePDFObjectType {
    NULLOBJ,
    BOOLEAN,
    INTEGER,
    DOUBLE,
    STRING,
    NAME,
    ARRAY,
    DICTIONARY
}
