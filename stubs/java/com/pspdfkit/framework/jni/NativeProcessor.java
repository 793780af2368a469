package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;

/**
 * Stand-in for the native engine's document processor: a PDFBox copy of the document whose
 * annotations are kept, whose form fields are flattened, or whose annotations are deleted, written
 * to a data sink. The work runs on the calling thread.
 */
public final class NativeProcessor {
    private NativeProcessor() {
    }

    /**
     * Processes the document into the sink, telling the delegate the progress of each page and then
     * the error or the completion.
     */
    public static void asyncProcess(@NonNull NativeDocument document, @NonNull NativeAnnotationProcessingMode mode,
                                    @NonNull NativeProcessorDelegate delegate, @NonNull NativeDataSink sink) {
        byte[] result;
        try (PDDocument copy = document.copyDocument()) {
            PDAcroForm acroForm = copy.getDocumentCatalog().getAcroForm();
            if (mode == NativeAnnotationProcessingMode.FLATTEN && acroForm != null) {
                acroForm.flatten();
            }
            int total = copy.getNumberOfPages();
            for (int i = 0; i < total; i++) {
                if (delegate.isCanceled()) {
                    sink.finish();
                    delegate.error(NativeProcessorErrorType.CANCELLED, "Processing was cancelled.");
                    return;
                }
                if (mode == NativeAnnotationProcessingMode.DELETE) {
                    copy.getPage(i).setAnnotations(Collections.<PDAnnotation>emptyList());
                }
                delegate.progress(i + 1, total);
            }
            if (mode == NativeAnnotationProcessingMode.DELETE) {
                copy.getDocumentCatalog().setAcroForm(null);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy.save(out);
            result = out.toByteArray();
        } catch (IOException e) {
            sink.finish();
            delegate.error(NativeProcessorErrorType.PROCESSING_FAILED, String.valueOf(e.getMessage()));
            return;
        }
        boolean written = sink.writeData(result);
        if (!sink.finish() || !written) {
            delegate.error(NativeProcessorErrorType.WRITE_FAILED, "The processed document could not be written.");
            return;
        }
        delegate.completion(true, null);
    }
}
