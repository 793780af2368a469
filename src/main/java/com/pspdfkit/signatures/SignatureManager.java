package com.pspdfkit.signatures;

import android.support.annotation.NonNull;

import com.pspdfkit.signatures.signers.Signer;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The signers the app offers for signing documents, by identifier.
 */
public final class SignatureManager {
    /**
     * Static, and guarded by the class lock of the synchronized methods. Insertion order is kept.
     */
    private static final Map<String, Signer> signers = new LinkedHashMap<>();

    private SignatureManager() {
    }

    public static synchronized void addSigner(@NonNull String identifier, @NonNull Signer signer) {
        // Adding an identifier again replaces its signer but keeps its first place in the order.
        signers.put(identifier, signer);
    }

    /** A copy of the signers, in the order they were added. */
    @NonNull
    public static synchronized Map<String, Signer> getSigners() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(signers));
    }
}
