/*
 * Connects the Android print framework to a document through a shared LayoutSession. onLayout
 * stores the new attributes and media size. When the session is not ready and a processor task
 * exists, it writes a processed copy to the cache directory, reopens that copy as the session's
 * document and invalidates its cached pages before reporting the layout. With no task, or once the
 * session is ready, it reports at once. onWrite hands the session's current document, size,
 * attributes and preview flag to a fresh PdfPrintWriter, so it relies on an earlier layout having
 * stored the attributes.
 */
package com.pspdfkit.framework;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.printing.PrintOptions;
import com.pspdfkit.document.processor.NewPage;
import com.pspdfkit.document.processor.PdfProcessor;
import com.pspdfkit.document.processor.PdfProcessorTask;
import com.pspdfkit.framework.LayoutSession.LayoutCallback;
import com.pspdfkit.utils.Size;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.io.File;
import java.io.IOException;

@TargetApi(value = Build.VERSION_CODES.KITKAT)
public final class PdfPrintAdapter extends PrintDocumentAdapter {

    public interface FinishListener {
        void onFinish();
    }

    /**
     * Turns LayoutSession results into print framework calls, describing the output as a document
     * with the given name and page count.
     */
    static final class LayoutCallbackAdapter implements LayoutCallback {
        @NonNull private final LayoutResultCallback callback;

        public LayoutCallbackAdapter(final @NonNull LayoutResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSucceeded(final @NonNull String documentName, final int pagesCount, final boolean changed) {
            final PrintDocumentInfo documentInfo = new PrintDocumentInfo.Builder(documentName).setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(pagesCount).build();
            callback.onLayoutFinished(documentInfo, changed);
        }

        @Override
        public void onFailed() {
            callback.onLayoutFailed(null);
        }

        @Override
        public void onCancelled() {
            callback.onLayoutCancelled();
        }
    }

    @Nullable private final FinishListener finishListener;
    @NonNull private final LayoutSession session;
    private final Context context;

    public PdfPrintAdapter(final @NonNull Context context, final @NonNull PdfDocument document, final @Nullable PrintOptions printOptions,
        final @Nullable PdfProcessorTask processorTask, final @Nullable FinishListener finishListener) {
        this.context = context;
        this.finishListener = finishListener;
        session = new LayoutSession(context, document, printOptions, processorTask);
    }

    @Override
    public void onLayout(final @Nullable PrintAttributes oldAttributes, final @NonNull PrintAttributes newAttributes,
        final @NonNull CancellationSignal cancellationSignal, final @NonNull LayoutResultCallback layoutResultCallback, final @NonNull Bundle metadata) {
        final LayoutSession session = this.session;
        final LayoutCallback callback = new LayoutCallbackAdapter(layoutResultCallback);
        // A job cancelled before layout starts is reported and leaves the session untouched.
        if (cancellationSignal.isCanceled()) {
            callback.onCancelled();
            return;
        }
        final boolean preview = metadata.getBoolean(EXTRA_PRINT_PREVIEW, false);
        // Changed is true on the first layout (no old attributes), when the attributes differ, or
        // when the job switches between preview and final output, even with equal attributes.
        final boolean changed = oldAttributes == null || !oldAttributes.equals(newAttributes) || preview != session.previewMode;
        session.previewMode = preview;
        session.printAttributes = newAttributes;
        // Media size is stored in points: Letter paper, 8500x11000 mils, becomes 612x792. Without
        // a media size the session uses NewPage.PAGE_SIZE_A4.
        if (newAttributes.getMediaSize() != null) {
            final int mediaSizeX = LayoutSession.toPoints(newAttributes.getMediaSize().getWidthMils());
            final int mediaSizeY = LayoutSession.toPoints(newAttributes.getMediaSize().getHeightMils());
            session.mediaSize = new Size(mediaSizeX, mediaSizeY);
        } else {
            session.mediaSize = NewPage.PAGE_SIZE_A4;
        }
        PdfProcessorTask processorTask = null;
        // A task is picked only while the document is not ready, so processing runs at most once
        // per successful session. An explicit task wins over one built from the print options.
        if (!session.documentReady) {
            if (session.processorTask != null) {
                processorTask = session.processorTask;
            } else if (session.printOptions != null) {
                processorTask = session.printOptions.getProcessorTask(session.document);
            }
        }
        if (processorTask != null) {
            final String docName = session.buildFileName();
            // Output goes to a "print" folder in the app cache, and any earlier file with the same
            // sanitized name is deleted first.
            final File resultDir = new File(session.context.getCacheDir(), "print");
            resultDir.mkdirs();
            final File resultFile = new File(resultDir, FileNameSanitizer.sanitizeFileName(docName));
            resultFile.delete();
            // Progress items are dropped under backpressure and ignored in onNext; only completion
            // or an error drives the layout result.
            final Disposable disposable = PdfProcessor.processDocumentAsync(processorTask, resultFile).onBackpressureDrop().subscribeOn(ServiceLocator.getRenderStates().getIoScheduler(10))
                .subscribeWith(new DisposableSubscriber<Object>() {

                    @Override
                    public void onError(final Throwable t) {
                        // A disposed subscriber stays silent, because the cancel listener has
                        // already reported the cancellation.
                        if (this.isDisposed()) {
                            return;
                        }
                        callback.onFailed();
                    }

                    @Override
                    public void onComplete() {
                        if (this.isDisposed()) {
                            return;
                        }
                        try {
                            // Reopens the processed file with the original document's password and
                            // replaces session.document, so later writes print the processed copy.
                            session.document = PdfDocument.openDocument(session.context, Uri.fromFile(resultFile), session.document.getInternal().getPassword());
                        } catch (final IOException e) {
                            callback.onFailed();
                            return;
                        }
                        session.documentReady = true;
                        // Cached pages of the new document are invalidated on the computation
                        // scheduler, and the layout is reported only after that completes.
                        final Completable completable = ServiceLocator.getPageCache().invalidateDocument(session.document);
                        ServiceLocator.getRenderStates();
                        completable.subscribeOn(Schedulers.computation()).subscribe(new CompletableCallback() {
                            @Override
                            public void onComplete() {
                                session.notifyLayout(callback, changed);
                            }
                        });
                    }

                    @Override
                    public void onNext(final Object o) {
                    }
                });
            cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
                @Override
                public void onCancel() {
                    // Cancelling stops the processing and reports cancellation to the framework.
                    disposable.dispose();
                    callback.onCancelled();
                }
            });
        } else {
            // With no task, the current document is used as is.
            session.documentReady = true;
            session.notifyLayout(callback, changed);
        }
    }

    @Override
    public void onWrite(final @NonNull PageRange[] pages, final @NonNull ParcelFileDescriptor destination, final @NonNull CancellationSignal cancellationSignal,
        final @NonNull WriteResultCallback resultCallback) {
        // A write that arrives before any layout has stored attributes fails.
        if (session.printAttributes == null) {
            resultCallback.onWriteFailed(null);
            return;
        }
        // A new writer is built per call, so it picks up the latest layout's media size and
        // preview mode.
        new PdfPrintWriter(session.document, session.mediaSize, session.printAttributes, session.previewMode).writePages(pages, destination, cancellationSignal, resultCallback);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }
}
