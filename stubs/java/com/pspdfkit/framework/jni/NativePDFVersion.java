package com.pspdfkit.framework.jni;

/**
 * Stand-in for the native engine's PDF version: a major and a minor number.
 */
public final class NativePDFVersion {
    private final int majorVersion;
    private final int minorVersion;

    public NativePDFVersion(int majorVersion, int minorVersion) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }
}
