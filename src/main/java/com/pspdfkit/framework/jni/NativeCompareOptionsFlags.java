/*
 * Comparison options as named constants; no values or behavior are attached.
 */
package com.pspdfkit.framework.jni;

public enum NativeCompareOptionsFlags {
    CASE_INSENSITIVE,
    DIACRITIC_INSENSITIVE,
    WIDTH_INSENSITIVE,
    REGULAR_EXPRESSION,
    ALL_FLAGS
}
