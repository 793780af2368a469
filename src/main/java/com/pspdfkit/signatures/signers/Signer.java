package com.pspdfkit.signatures.signers;

import android.support.annotation.NonNull;

/**
 * Someone documents are signed for, shown by name where a signer is picked.
 */
public class Signer {
    @NonNull private final String displayName;

    /**
     * The name shown where a signer is picked; it never changes.
     */
    public Signer(@NonNull String displayName) {
        this.displayName = displayName;
    }

    @NonNull
    public String getDisplayName() {
        return displayName;
    }
}
