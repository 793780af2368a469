package com.pspdfkit.framework.jni;

import android.support.annotation.Nullable;

/**
 * Stand-in for the native engine's options of a document write: new security settings (null to
 * keep the document's own) and whether changes are appended instead of the file being rewritten.
 * The stand-in always rewrites the whole file.
 */
public final class NativeDocumentSaveOptions {
    @Nullable final NativeDocumentSecurityOptions securityOptions;
    final boolean incremental;

    public NativeDocumentSaveOptions(@Nullable NativeDocumentSecurityOptions securityOptions, boolean incremental) {
        this.securityOptions = securityOptions;
        this.incremental = incremental;
    }
}
