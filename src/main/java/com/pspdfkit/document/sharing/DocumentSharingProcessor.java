/*
 * Prepares a PDF for sharing by writing it as a file into a shared-files cache directory and
 * recording a content URI for that file. prepareDocumentForSharing builds a sanitized file name,
 * removes any old file of that name, stores the URI, then returns a progress stream that either
 * runs the given processor task or saves the document as it is. getShareUri returns the URI stored
 * by the latest prepare call, so it is null until prepareDocumentForSharing has been called once.
 */
package com.pspdfkit.document.sharing;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.processor.PdfProcessor;
import com.pspdfkit.document.processor.PdfProcessorTask;
import com.pspdfkit.framework.AnnotationUtils;
import com.pspdfkit.framework.FileNameSanitizer;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.io.File;

public class DocumentSharingProcessor {

    private static final String EXT_PDF = ".pdf";

    @NonNull
    private final Context context;

    @NonNull
    private final File sharedFilesCacheDir;

    /**
     * Overwritten by every prepareDocumentForSharing call; the file it points to is written
     * through the returned Flowable, not by that call itself.
     */
    @Nullable
    private Uri shareUri;

    public DocumentSharingProcessor(@NonNull Context context) {
        this(context, DocumentSharingProvider.getSharedFileDirectory(context));
    }

    public DocumentSharingProcessor(@NonNull Context context, @NonNull File directory) {
        this.context = context;
        this.sharedFilesCacheDir = directory;
    }

    public Flowable<PdfProcessor.ProcessorProgress> prepareDocumentForSharing(@NonNull final PdfDocument document, @Nullable PdfProcessorTask processorTask, @Nullable String requestedFilename) {
        String processedFileName;
        // A null or empty name falls back to the document title, so a title of "Report" gives
        // "Report.pdf" before sanitizing.
        if (TextUtils.isEmpty(requestedFilename)) {
            processedFileName = AnnotationUtils.getDocumentTitle(context, document) + EXT_PDF;
        } else {
            // The extension is appended unconditionally, so a requested "a.pdf" becomes
            // "a.pdf.pdf".
            processedFileName = requestedFilename + EXT_PDF;
        }
        processedFileName = FileNameSanitizer.sanitizeFileName(processedFileName);

        final File cacheDir = sharedFilesCacheDir;
        //noinspection ResultOfMethodCallIgnored
        cacheDir.mkdirs();

        final File outputFile = new File(cacheDir, processedFileName);
        //noinspection ResultOfMethodCallIgnored
        outputFile.delete();
        shareUri = DocumentSharingProvider.getUriForFile(context, outputFile);

        if (processorTask != null) {
            return PdfProcessor.processDocumentAsync(processorTask, outputFile);
        } else {
            // Saving reports no intermediate progress, so the single completion is mapped to one
            // progress item whose two values are both the page count, meaning done.
            return document.saveAsync(outputFile.getAbsolutePath()).toFlowable().map(new Function<Object, PdfProcessor.ProcessorProgress>() {
                @Override
                public PdfProcessor.ProcessorProgress apply(Object needNamedVariable) {
                    return new PdfProcessor.ProcessorProgress(document.getPageCount(), document.getPageCount());
                }
            });

        }
    }

    @Nullable
    public Uri getShareUri() {
        return shareUri;
    }

}
