/*
 * Holds the state that one print job shares between layout and writing: the document, the print
 * options and processor task, the chosen media size and attributes, and the preview and ready
 * flags. The layout code fills these fields in and may replace the document with a processed copy.
 * It then calls notifyLayout, which reports a file name and the page count to a callback.
 */
package com.pspdfkit.framework;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.print.PrintAttributes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.printing.PrintOptions;
import com.pspdfkit.document.processor.PdfProcessorTask;
import com.pspdfkit.utils.Size;

@TargetApi(value = Build.VERSION_CODES.KITKAT)
final class LayoutSession {

    public interface LayoutCallback {
        void onSucceeded(@NonNull String documentName, int pagesCount, boolean changed);

        void onFailed();

        void onCancelled();
    }

    @NonNull Context context;
    @NonNull PdfDocument document;
    @Nullable final PrintOptions printOptions;
    @NonNull Size mediaSize;
    @Nullable PrintAttributes printAttributes;
    boolean previewMode = false;
    boolean documentReady = false;
    @Nullable final PdfProcessorTask processorTask;

    public LayoutSession(final @NonNull Context context, final @NonNull PdfDocument document, final @Nullable PrintOptions printOptions,
        final @Nullable PdfProcessorTask task) {
        this.context = context;
        this.document = document;
        processorTask = task;
        this.printOptions = printOptions;
    }

    @NonNull
    public String buildFileName() {
        final StringBuilder builder = new StringBuilder();
        if (printOptions != null && !TextUtils.isEmpty(printOptions.getDocumentName())) {
            builder.append(printOptions.getDocumentName());
        } else {
            builder.append(AnnotationUtils.getDocumentTitle(context, document));
        }
        builder.append(".pdf");
        return builder.toString();
    }

    final void notifyLayout(final @NonNull LayoutCallback callback, final boolean changed) {
        final int documentPageCount = document.getPageCount();
        // A document with zero pages is reported as a failure, never as an empty layout.
        if (documentPageCount > 0) {
            callback.onSucceeded(buildFileName(), documentPageCount, changed);
        } else {
            callback.onFailed();
        }
    }

    /**
     * Turns thousandths of an inch into points at 72 per inch, truncating toward zero: 8500 mils
     * gives 8500 / 1000 * 72 = 612.
     */
    static int toPoints(final float mills) {
        return (int)(mills / 1000 * 72.0F);
    }
}
