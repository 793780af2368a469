package com.pspdfkit.framework.jni;

import java.util.EnumSet;

/**
 * Stand-in for the native PDF engine's licence check. No key can be had here, so it refuses every
 * key and supports no licensed feature.
 */
public final class NativeLicense {
    private static final NativeLicense LICENSE = new NativeLicense();

    private NativeLicense() {
    }

    public static NativeLicense license() {
        return LICENSE;
    }

    /** Returns whether the engine accepts the key: never. */
    public boolean setLicenseKey(String licenseKey) {
        return false;
    }

    public boolean supportsFeatures(EnumSet<NativeLicenseFeatures> features) {
        return false;
    }
}
