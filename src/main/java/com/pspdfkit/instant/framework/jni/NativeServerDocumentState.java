/*
 * Lists the values returned by NativeServerDocument.getCurrentState().
 */
package com.pspdfkit.instant.framework.jni;

public enum NativeServerDocumentState {
    UNKNOWN,
    CLEAN,
    PENDING_CHANGES,
    SYNCING,
    INVALID,
}
