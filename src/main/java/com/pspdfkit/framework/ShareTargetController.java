/*
 * Shares a document to a given ShareTarget once a sharing dialog is accepted. The constructor
 * takes shareAction from the target. The listener from createDialogListener clears dialogShowing
 * and calls shareDocument on accept; on dismiss it only clears the flag. shareDocument starts the
 * share through DocumentSharingManager, stores the returned controller in sharingController and
 * sends one "share" analytics event.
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
import com.pspdfkit.document.sharing.ShareTarget;
import com.pspdfkit.document.sharing.SharingOptions;
import com.pspdfkit.ui.dialog.DocumentSharingDialog;
import com.pspdfkit.ui.dialog.DocumentSharingDialogFactory;

/**
 * Hands off the requirement to show a sharing dialog and then share the document to the user.
 */
public final class ShareTargetController {

    @NonNull final PdfDocument document;
    @NonNull final ShareAction shareAction;
    @IntRange(from = 0) final int pageIndex;
    @Nullable DocumentSharingDialogFactory factory;
    @Nullable final String title;
    @Nullable private final ShareTarget shareTarget;

    /**
     * Replaced on each shareDocument call by the controller that DocumentSharingManager returns.
     */
    @Nullable DocumentSharingController sharingController;
    boolean dialogShowing;
    // An activity on which we should show the dialog.
    @Nullable public FragmentActivity activity;

    public ShareTargetController(@NonNull FragmentActivity activity, @NonNull PdfDocument document, @Nullable DocumentSharingDialogFactory factory,
                          @NonNull ShareTarget shareTarget, @IntRange(from = 0) int pageIndex, @Nullable String title) {
        this.activity = activity;
        this.document = document;
        this.factory = factory;
        this.shareTarget = shareTarget;
        // This reads from shareTarget, so a null target fails here with a NullPointerException.
        this.shareAction = shareTarget.getShareAction();
        this.pageIndex = pageIndex;
        this.title = title;
    }

    final void shareDocument(@NonNull SharingOptions options) {
        // Without an activity, nothing is shared and no event is sent.
        if (activity == null) return;
        // With a target, the share goes to that target and the event also records the target's
        // package name. The early return makes sure only one event is sent.
        if (shareTarget != null) {
            sharingController = DocumentSharingManager.shareDocument(activity, document, shareTarget, options);
            ServiceLocator.getAnalyticsClients().event("share")
                    .addString("package_name", shareTarget.getPackageName())
                    .addString("action", shareTarget.getShareAction().name())
                    .send();
            return;
        }
        // Otherwise the document is shared by action alone, in the same way as
        // ShareActionController.
        sharingController = DocumentSharingManager.shareDocument(activity, document, shareAction, options);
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
