/*
 * Prepares a copy of the document through DocumentSharingProcessor and, once that completes, sends
 * a share or view intent for the prepared content Uri. The preparation runs on the io scheduler
 * and its callbacks run on the main thread. Progress is ignored, and an error is only logged, so
 * no intent is sent in that case.
 */
package com.pspdfkit.document.sharing;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.processor.PdfProcessor;
import com.pspdfkit.framework.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * One share of a document: a copy is written for sharing in the background, then the share intent
 * is sent with its content Uri, to the target app or through the system's chooser.
 */
public final class DocumentSharingController {
    @NonNull private final FragmentActivity activity;
    @NonNull private final ShareAction shareAction;
    @Nullable private final String packageName;
    /**
     * Holds the subscription started by share; each call to share replaces it.
     */
    @Nullable private Disposable disposable;

    DocumentSharingController(@NonNull FragmentActivity activity, @NonNull ShareAction shareAction, @Nullable String packageName) {
        this.activity = activity;
        this.shareAction = shareAction;
        this.packageName = packageName;
    }

    void share(@NonNull PdfDocument document, @NonNull SharingOptions options) {
        final DocumentSharingProcessor processor = new DocumentSharingProcessor(activity);
        // Preparation runs off the main thread, while observeOn delivers completion on the main
        // thread, where the intent is started.
        disposable = processor.prepareDocumentForSharing(document, options.getProcessorTask(document), options.getDocumentName())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<PdfProcessor.ProcessorProgress>() {
                @Override
                public void accept(PdfProcessor.ProcessorProgress progress) {
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    Logger.log(Log.ERROR, "PSPDFKit.Sharing", throwable, "The document could not be prepared for sharing.");
                }
            }, new Action() {
                @Override
                public void run() {
                    // The share Uri is read only in the completion callback, after preparation has
                    // finished, so it is not asked for early.
                    sendIntent(processor.getShareUri());
                }
            });
    }

    private void sendIntent(@NonNull Uri uri) {
        // SEND carries the Uri as EXTRA_STREAM, and VIEW carries it as the intent's data; both use
        // the PDF MIME type.
        Intent intent = new Intent(shareAction == ShareAction.SEND ? Intent.ACTION_SEND : Intent.ACTION_VIEW);
        if (shareAction == ShareAction.SEND) {
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            intent.setDataAndType(uri, "application/pdf");
        }
        // Granting read access lets the receiving app open the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // With a package name the intent goes straight to that app; without one the system chooser
        // is shown with no title.
        if (packageName != null) {
            intent.setPackage(packageName);
            activity.startActivity(intent);
        } else {
            activity.startActivity(Intent.createChooser(intent, null));
        }
    }
}
