package com.pspdfkit.framework.jni;

/**
 * Stand-in for the options of a native blob cache write. No caller sets any, and the in-memory
 * stand-in cache needs none.
 */
public final class NativeCacheBlobPutOptions {
}
