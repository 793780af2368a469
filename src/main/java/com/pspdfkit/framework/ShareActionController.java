/*
 * Keeps what is needed to share a document through one ShareAction, and turns an accepted sharing
 * dialog into the actual share. The listener from createDialogListener clears dialogShowing and
 * calls shareDocument with the chosen options on accept; on dismiss it only clears the flag.
 * shareDocument starts the share through DocumentSharingManager, stores the returned controller in
 * sharingController and logs a "share" analytics event.
 */
package com.pspdfkit.framework;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.sharing.DocumentSharingController;
import com.pspdfkit.document.sharing.DocumentSharingManager;
import com.pspdfkit.document.sharing.ShareAction;
import com.pspdfkit.document.sharing.SharingOptions;
import com.pspdfkit.ui.dialog.DocumentSharingDialog;
import com.pspdfkit.ui.dialog.DocumentSharingDialogFactory;

/**
 * Hands off the requirement to show a sharing dialog and then share the document to the user.
 */
public final class ShareActionController {

    @NonNull final PdfDocument document;
    @NonNull final ShareAction shareAction;
    @IntRange(from = 0) final int pageIndex;
    @Nullable DocumentSharingDialogFactory factory;
    @Nullable final String title;

    /**
     * Holds the controller of the most recent share; each shareDocument call replaces it.
     */
    @Nullable DocumentSharingController sharingController;
    boolean dialogShowing;
    // An activity on which we should show the dialog.
    @Nullable FragmentActivity activity;

    public ShareActionController(@NonNull FragmentActivity activity, @NonNull PdfDocument document, @Nullable DocumentSharingDialogFactory factory,
                          @NonNull ShareAction shareAction, @IntRange(from = 0) int pageIndex, @Nullable String title) {
        this.activity = activity;
        this.document = document;
        this.factory = factory;
        this.shareAction = shareAction;
        this.pageIndex = pageIndex;
        this.title = title;
    }

    final void shareDocument(@NonNull SharingOptions options) {
        // When the activity field is null, nothing is shared and no analytics event is sent.
        if (activity == null) return;
        sharingController = DocumentSharingManager.shareDocument(activity, document, shareAction, options);
        // The event records the enum constant name of the share action.
        ServiceLocator.getAnalyticsClients().event("share")
                .addString("action", shareAction.name())
                .send();
    }

    @NonNull
    final DocumentSharingDialog.SharingDialogListener createDialogListener() {
        return new DocumentSharingDialog.SharingDialogListener() {
            @Override
            public void onAccept(@NonNull SharingOptions defaultOptions) {
                dialogShowing = false;
                shareDocument(defaultOptions);
            }

            @Override
            public void onDismiss() {
                dialogShowing = false;
            }
        };
    }
}
