/*
 * Receives callbacks about a NativeServerDocument, each given that document as self:
 * authentication token updates and their failures, the document becoming invalid, detected
 * corruption, a request to apply changes through an applicator, and sync start (with a progress
 * reporter) or sync failure. It is attached with NativeServerDocument.setListener.
 */
package com.pspdfkit.instant.framework.jni;

import android.support.annotation.NonNull;

public abstract class NativeServerDocumentListener {
    public abstract void didUpdateAuthenticationToken(@NonNull NativeServerDocument self, @NonNull String newToken);

    public abstract void didFailUpdatingAuthenticationToken(@NonNull NativeServerDocument self, @NonNull NativeInstantError error);

    public abstract void isBecomingInvalid(@NonNull NativeServerDocument self);

    public abstract void didDetectCorruption(@NonNull NativeServerDocument self);

    public abstract void wantsToApplyChanges(@NonNull NativeServerDocument self, @NonNull NativeServerChangeApplicator applicator);
    public abstract void didBeginSyncing(@NonNull NativeServerDocument self, @NonNull NativeProgressReporter reporter);

    public abstract void didFailSyncing(@NonNull NativeServerDocument self, @NonNull NativeInstantError error);
}
