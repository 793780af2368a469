package com.pspdfkit.framework.jni;

/**
 * Stand-in for the native blob cache's error codes.
 */
public enum NativeCacheErrorCodes {
    ENTRY_NOT_FOUND,
    ENTRY_TOO_LARGE
}
