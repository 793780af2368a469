package com.pspdfkit.document.processor;

import android.support.annotation.NonNull;

import com.pspdfkit.framework.FileDataSink;
import com.pspdfkit.framework.ProcessorHelper;
import com.pspdfkit.framework.jni.NativeAnnotationProcessingMode;
import com.pspdfkit.framework.jni.NativeProcessor;

import java.io.File;
import java.io.FileOutputStream;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

/**
 * Writes processed copies of documents.
 */
public final class PdfProcessor {
    private PdfProcessor() {
    }

    /** How far the processing is: pages processed of all pages. */
    public static final class ProcessorProgress {
        public final int pagesProcessed;
        public final int totalPages;

        public ProcessorProgress(int pagesProcessed, int totalPages) {
            this.pagesProcessed = pagesProcessed;
            this.totalPages = totalPages;
        }
    }

    /**
     * Writes the task's document, processed, to the file. The work runs when the flowable is
     * subscribed to, on the subscribing thread; it emits the progress of each page and completes
     * once the file is written.
     */
    @NonNull
    public static Flowable<ProcessorProgress> processDocumentAsync(@NonNull final PdfProcessorTask task, @NonNull final File outputFile) {
        // Nothing runs until subscription, and each subscription writes the file again. LATEST
        // keeps only the newest progress for a slow subscriber.
        return Flowable.create(new FlowableOnSubscribe<ProcessorProgress>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<ProcessorProgress> emitter) throws Exception {
                // The native mode is chosen by ordinal, so both enums must list their modes in the
                // same order. A FileOutputStream failure thrown here reaches the subscriber as
                // onError.
                NativeProcessor.asyncProcess(task.document.getInternal().nativeDocument,
                    NativeAnnotationProcessingMode.values()[task.annotationProcessingMode.ordinal()],
                    ProcessorHelper.createProcessorDelegate(emitter), new FileDataSink(new FileOutputStream(outputFile)));
            }
        }, BackpressureStrategy.LATEST);
    }
}
