package com.pspdfkit.document;

/**
 * The versions of the PDF format.
 */
public enum PdfVersion {
    PDF_1_0,
    PDF_1_1,
    PDF_1_2,
    PDF_1_3,
    PDF_1_4,
    PDF_1_5,
    PDF_1_6,
    PDF_1_7;

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        // The ordinal is the minor version, so the constants must stay in order: PDF_1_7 gives 7.
        return ordinal();
    }

    /** The longest encryption key, in bits, the version's security handlers have. */
    public int getMaxEncryptionKeyLength() {
        // Before 1.4 gives 40, 1.4 to 1.6 give 128, and 1.7 gives 256.
        return this.compareTo(PDF_1_4) < 0 ? 40 : this == PDF_1_7 ? 256 : 128;
    }
}
