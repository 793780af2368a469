package com.pspdfkit.ui.dialog;

import android.support.annotation.NonNull;

import com.pspdfkit.document.sharing.SharingOptions;

/**
 * The dialog that asks how a document is to be shared.
 */
public final class DocumentSharingDialog {
    /**
     * Private and never called, so the class is only a holder for its listener interface.
     */
    private DocumentSharingDialog() {
    }

    /** Hears the dialog's answer. */
    public interface SharingDialogListener {
        void onAccept(@NonNull SharingOptions sharingOptions);

        void onDismiss();
    }
}
