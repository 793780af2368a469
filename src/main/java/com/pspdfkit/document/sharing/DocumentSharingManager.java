package com.pspdfkit.document.sharing;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.pspdfkit.document.PdfDocument;

/**
 * Shares documents with other apps.
 */
public final class DocumentSharingManager {
    private DocumentSharingManager() {
    }

    /** Shares the text with another app, through the system's chooser. */
    public static void shareText(@NonNull Context context, @NonNull String text) {
        // Any app that takes text/plain may be offered.
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser is shown even when only one app handles the intent; a null title leaves the
        // system default.
        context.startActivity(Intent.createChooser(intent, null));
    }

    /** Shares a copy of the document, through the system's chooser, for the action. */
    @NonNull
    public static DocumentSharingController shareDocument(@NonNull FragmentActivity activity, @NonNull PdfDocument document,
                                                          @NonNull ShareAction shareAction, @NonNull SharingOptions options) {
        // A null package means the share goes through the chooser.
        DocumentSharingController controller = new DocumentSharingController(activity, shareAction, null);
        // Processing starts here. The controller is returned while the copy is still being
        // written.
        controller.share(document, options);
        return controller;
    }

    /** Shares a copy of the document with the target app. */
    @NonNull
    public static DocumentSharingController shareDocument(@NonNull FragmentActivity activity, @NonNull PdfDocument document,
                                                          @NonNull ShareTarget shareTarget, @NonNull SharingOptions options) {
        // The target's package sends the intent to that app alone, with no chooser.
        DocumentSharingController controller = new DocumentSharingController(activity, shareTarget.getShareAction(),
            shareTarget.getPackageName());
        controller.share(document, options);
        return controller;
    }
}
