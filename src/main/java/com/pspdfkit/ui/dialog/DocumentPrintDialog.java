package com.pspdfkit.ui.dialog;

import android.support.annotation.NonNull;

import com.pspdfkit.document.printing.PrintOptions;

/**
 * The dialog that asks how a document is to be printed.
 */
public final class DocumentPrintDialog {
    /**
     * Private and never called, so the class only holds the listener interface.
     */
    private DocumentPrintDialog() {
    }

    /** Hears the dialog's answer. */
    public interface PrintDialogListener {
        void onAccept(@NonNull PrintOptions printOptions);

        void onDismiss();
    }
}
