package com.pspdfkit;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.exceptions.PSPDFKitInitializationFailedException;
import com.pspdfkit.framework.ServiceLocator;
import com.pspdfkit.framework.jni.NativeLicense;

/**
 * Entry point of the library: initialises it with the application's licence key.
 */
public final class PSPDFKit {
    private PSPDFKit() {
    }

    /**
     * Keeps the application context for the library's services, then checks the licence key with
     * the engine; a key it refuses throws {@link InvalidPSPDFKitLicenseException}.
     */
    public static synchronized void initialize(@NonNull Context context, @Nullable String licenseKey) {
        // Checked although annotated @NonNull, since the annotation isn't enforced at run time.
        if (context == null) {
            throw new PSPDFKitInitializationFailedException("A context is needed to initialize PSPDFKit.");
        }
        // Set before the licence check, so it stays set even when the key is refused.
        ServiceLocator.setAppContext(context);
        if (!NativeLicense.license().setLicenseKey(licenseKey)) {
            throw new InvalidPSPDFKitLicenseException("The license key is not valid.");
        }
    }

    /** Whether documents can be opened from the URI: a local file (or asset) or a content URI. */
    public static boolean isOpenableUri(@NonNull Context context, @NonNull Uri uri) {
        // A file URI needs a path; a content URI is accepted as is; other schemes, such as http,
        // give false.
        return ("file".equals(uri.getScheme()) && uri.getPath() != null)
            || ContentResolver.SCHEME_CONTENT.equals(uri.getScheme());
    }
}
