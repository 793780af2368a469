package com.pspdfkit;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.exceptions.PSPDFKitInitializationFailedException;
import com.pspdfkit.framework.jni.NativeLicense;

/**
 * Entry point of the library: initialises it with the application's licence key.
 */
public final class PSPDFKit {
    private PSPDFKit() {
    }

    /**
     * Checks the licence key with the engine; a key it refuses throws
     * {@link InvalidPSPDFKitLicenseException}.
     */
    public static synchronized void initialize(@NonNull Context context, @Nullable String licenseKey) {
        if (context == null) {
            throw new PSPDFKitInitializationFailedException("A context is needed to initialize PSPDFKit.");
        }
        if (!NativeLicense.license().setLicenseKey(licenseKey)) {
            throw new InvalidPSPDFKitLicenseException("The license key is not valid.");
        }
    }
}
