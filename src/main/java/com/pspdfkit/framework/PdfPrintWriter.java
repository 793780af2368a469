/*
 * Writes the selected pages of a document into the print framework's output file through the
 * native print processor. The public constructor derives the output density and color mode from
 * the print attributes. writePages then collects page indexes, fills a native print configuration
 * and runs generation on an IO scheduler. Finish, failure or cancellation is reported to the write
 * callback.
 */
package com.pspdfkit.framework;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.support.annotation.NonNull;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.processor.PdfProcessor;
import com.pspdfkit.framework.jni.NativePrintConfiguration;
import com.pspdfkit.framework.jni.NativePrintProcessor;
import com.pspdfkit.utils.Size;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.ResourceCompletableObserver;

import java.io.FileOutputStream;
import java.util.HashSet;

@TargetApi(Build.VERSION_CODES.KITKAT)
final class PdfPrintWriter implements PageWriter {

    @NonNull private final PdfDocument document;
    @NonNull private final Size pageSize;
    /**
     * Output density in dots per inch, 150 unless the constructor sets another value.
     */
    private int density = 150;
    private final boolean monochrome;
    private final boolean preview;

    private PdfPrintWriter(final @NonNull PdfDocument document, final @NonNull Size pageSize, final int density, final boolean monochrome,
        final boolean preview) {
        this.document = document;
        this.pageSize = pageSize;
        this.density = density;
        this.monochrome = monochrome;
        this.preview = preview;
    }

    public PdfPrintWriter(final @NonNull PdfDocument document, final @NonNull Size pageSize, final @NonNull PrintAttributes printAttributes,
        final boolean preview) {
        // Density is the larger of the printer's horizontal and vertical dpi, capped at 72 in
        // preview and 150 otherwise. A 300x600 dpi printer gives min(150, 600) = 150, or 72 in
        // preview; with no resolution it is 150.
        this(document, pageSize, printAttributes.getResolution() != null
                                 ? Math.min(preview ? 72 : 150,
                                     Math.max(printAttributes.getResolution().getHorizontalDpi(), printAttributes.getResolution().getVerticalDpi()))
                                 : 150,
            printAttributes.getColorMode() == PrintAttributes.COLOR_MODE_MONOCHROME, preview);
    }

    @Override
    public void writePages(final @NonNull PageRange[] pages, final @NonNull ParcelFileDescriptor destination, final @NonNull CancellationSignal cancellationSignal,
        final @NonNull PrintDocumentAdapter.WriteResultCallback resultCallback) {
        // Ranges may overlap, so a set keeps each page index once; a range ends at the last page at
        // the latest (PageRange.ALL_PAGES ends at Integer.MAX_VALUE).
        final HashSet<Integer> pagesSet = new HashSet<>();
        for (final PageRange range : pages) {
            // Ranges 0–2 and 1–4 on a three-page document give {0, 1, 2}.
            for (int i = range.getStart(); i <= Math.min(range.getEnd(), document.getPageCount() - 1); i++) {
                pagesSet.add(i);
            }
        }
        final NativePrintConfiguration printConfiguration = NativePrintConfiguration.create(document.getInternal().nativeDocument);
        printConfiguration.setPagesToPrint(pagesSet);
        // Point sizes are truncated to whole numbers for the native configuration.
        printConfiguration.setMediaSize((int)pageSize.width, (int)pageSize.height);
        printConfiguration.setDensity(density);
        printConfiguration.setMonochrome(monochrome);
        printConfiguration.setPreview(preview);
        // Shares the page cache that the renderers use.
        printConfiguration.setCache(ServiceLocator.getPageCache().nativeCache);
        final Disposable disposable = Flowable.create(new FlowableOnSubscribe<PdfProcessor.ProcessorProgress>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<PdfProcessor.ProcessorProgress> emitter) throws Exception {
                // Progress goes out through the emitter, and the output is written through a
                // stream opened on the destination descriptor.
                NativePrintProcessor.asyncGenerateToDataSink(printConfiguration, ProcessorHelper.createProcessorDelegate(emitter),
                    new FileDataSink(new FileOutputStream(destination.getFileDescriptor())));
            }
        }, BackpressureStrategy.LATEST).ignoreElements().subscribeOn(ServiceLocator.getRenderStates().getIoScheduler(10)).subscribeWith(new ResourceCompletableObserver() {
            @Override
            public void onComplete() {
                // A disposed observer stays silent, because the cancel listener has already
                // reported the cancellation.
                if (this.isDisposed())
                    return;
                // Reports the ranges exactly as requested, not the clamped page set.
                resultCallback.onWriteFinished(pages);
            }

            @Override
            public void onError(final @NonNull Throwable e) {
                if (this.isDisposed())
                    return;
                resultCallback.onWriteFailed(null);
            }
        });
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                // Cancelling disposes the generation before reporting, so the completion and error
                // handlers above stay silent.
                disposable.dispose();
                resultCallback.onWriteCancelled();
            }
        });
    }
}
