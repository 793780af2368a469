package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;

import java.io.IOException;
import java.util.EnumSet;

/**
 * Stand-in for the native engine's security settings of a saved file: its user and owner
 * passwords, key length, permissions and PDF version. The stand-in applies them to the PDFBox
 * document being written.
 */
public final class NativeDocumentSecurityOptions {
    @Nullable final String userPassword;
    @Nullable final String ownerPassword;
    final int keyLength;
    @NonNull final EnumSet<NativeDocumentPermissions> permissions;
    @NonNull final NativePDFVersion pdfVersion;
    /** The encryption algorithm; null for the one the key length implies. */
    @Nullable final String encryptionAlgorithm;

    public NativeDocumentSecurityOptions(@Nullable String userPassword, @Nullable String ownerPassword, int keyLength,
                                         @NonNull EnumSet<NativeDocumentPermissions> permissions,
                                         @NonNull NativePDFVersion pdfVersion, @Nullable String encryptionAlgorithm) {
        this.userPassword = userPassword;
        this.ownerPassword = ownerPassword;
        this.keyLength = keyLength;
        this.permissions = permissions;
        this.pdfVersion = pdfVersion;
        this.encryptionAlgorithm = encryptionAlgorithm;
    }

    /** Sets the version and, with a password, encrypts the document with the permissions. */
    void applyTo(@NonNull PDDocument document) throws IOException {
        document.setVersion(pdfVersion.getMajorVersion() + pdfVersion.getMinorVersion() / 10f);
        if (userPassword == null || userPassword.isEmpty()) {
            document.setAllSecurityToBeRemoved(true);
            return;
        }
        AccessPermission access = new AccessPermission();
        access.setCanPrint(permissions.contains(NativeDocumentPermissions.PRINTING));
        access.setCanModify(permissions.contains(NativeDocumentPermissions.MODIFICATION));
        access.setCanExtractContent(permissions.contains(NativeDocumentPermissions.EXTRACT));
        access.setCanModifyAnnotations(permissions.contains(NativeDocumentPermissions.ANNOTATIONS_AND_FORMS));
        access.setCanFillInForm(permissions.contains(NativeDocumentPermissions.FILL_FORMS));
        access.setCanExtractForAccessibility(permissions.contains(NativeDocumentPermissions.EXTRACT_ACCESSIBILITY));
        access.setCanAssembleDocument(permissions.contains(NativeDocumentPermissions.ASSEMBLE));
        access.setCanPrintFaithful(permissions.contains(NativeDocumentPermissions.PRINT_HIGH_QUALITY));
        StandardProtectionPolicy policy = new StandardProtectionPolicy(ownerPassword, userPassword, access);
        policy.setEncryptionKeyLength(keyLength);
        document.protect(policy);
    }
}
