package com.pspdfkit.document;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.EnumSet;

/**
 * Options of a document save: the password and permissions the saved file gets, and whether the
 * changes are appended to the file instead of rewriting it.
 */
public final class DocumentSaveOptions {
    @Nullable private final String password;
    @NonNull private final EnumSet<DocumentPermissions> permissions;
    /**
     * The one field that can change after construction, through setIncremental.
     */
    private boolean incremental;
    @NonNull private final PdfVersion pdfVersion;

    public DocumentSaveOptions(@Nullable String password, @NonNull EnumSet<DocumentPermissions> permissions, boolean incremental,
                               @NonNull PdfVersion pdfVersion) {
        this.password = password;
        // A copy, so later changes to the caller's set don't reach these options. The copyOf
        // overload that takes an EnumSet accepts an empty set.
        this.permissions = EnumSet.copyOf(permissions);
        this.incremental = incremental;
        this.pdfVersion = pdfVersion;
    }

    /** The PDF version the saved file gets. */
    @NonNull
    public PdfVersion getPdfVersion() {
        return pdfVersion;
    }

    @Nullable
    public String getPassword() {
        return password;
    }

    @NonNull
    public EnumSet<DocumentPermissions> getPermissions() {
        // Returns a copy, so changing it leaves these options as they are.
        return EnumSet.copyOf(permissions);
    }

    public boolean isIncremental() {
        return incremental;
    }

    public void setIncremental(boolean incremental) {
        this.incremental = incremental;
    }
}
