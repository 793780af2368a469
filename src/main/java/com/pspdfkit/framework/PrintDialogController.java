/*
 * Holds a document and an activity for a print dialog, and builds the listener that acts on the
 * dialog's result. On accept, the listener prints the document through DocumentPrintManager and
 * sends a "print" analytics event naming the annotation processing mode. Both accept and dismiss
 * clear dialogShowing.
 */
package com.pspdfkit.framework;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.printing.DocumentPrintManager;
import com.pspdfkit.document.printing.PrintOptions;
import com.pspdfkit.ui.dialog.DocumentPrintDialog;
import com.pspdfkit.ui.dialog.DocumentPrintDialogFactory;

/**
 * Hands off the requirement to show a print dialog and print the document.
 */
public final class PrintDialogController {

    @NonNull final PdfDocument document;
    @IntRange(from = 0) final int pageIndex;
    @Nullable DocumentPrintDialogFactory factory;
    @Nullable final String title;

    /**
     * Cleared by both callbacks of the listener built in createPrintListener.
     */
    boolean dialogShowing;
    // An activity on which we should show the dialog.
    @Nullable public FragmentActivity activity;

    public PrintDialogController(@NonNull FragmentActivity activity, @NonNull PdfDocument document, @Nullable DocumentPrintDialogFactory factory,
                          @IntRange(from = 0) int pageIndex, @Nullable String title) {
        this.activity = activity;
        this.document = document;
        this.factory = factory;
        this.pageIndex = pageIndex;
        this.title = title;
    }

    @NonNull
    final DocumentPrintDialog.PrintDialogListener createPrintListener(@NonNull final FragmentActivity activity) {
        return new DocumentPrintDialog.PrintDialogListener() {
            @Override
            public void onAccept(@NonNull PrintOptions defaultOptions) {
                dialogShowing = false;
                DocumentPrintManager.get().print(activity, document, defaultOptions);
                ServiceLocator.getAnalyticsClients().event("print")
                        .addString("processing_mode", defaultOptions.getAnnotationProcessingMode().name())
                        .send();
            }

            @Override
            public void onDismiss() {
                dialogShowing = false;
            }
        };
    }
}
