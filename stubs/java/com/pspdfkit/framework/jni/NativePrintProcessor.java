package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

import com.pspdfkit.utils.Size;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the native engine's print processor: each page to print (in page order, those past
 * the end left out) is rendered with PDFBox at the configured resolution, in gray when monochrome,
 * and placed fitted and centred on a page of the paper size of a new PDF, which goes to the sink.
 * Preview pages are stored as JPEG, print pages losslessly. The work runs on the calling thread.
 */
public final class NativePrintProcessor {
    private NativePrintProcessor() {
    }

    public static void asyncGenerateToDataSink(@NonNull NativePrintConfiguration configuration, @NonNull NativeProcessorDelegate delegate,
                                               @NonNull NativeDataSink sink) {
        NativeDocument source = configuration.document;
        List<Integer> pages = new ArrayList<>();
        for (int page : configuration.pagesToPrint) {
            if (page >= 0 && page < source.getPageCount()) {
                pages.add(page);
            }
        }
        Collections.sort(pages);
        byte[] result;
        try (PDDocument printed = new PDDocument()) {
            PDRectangle media = new PDRectangle(configuration.mediaWidth, configuration.mediaHeight);
            for (int i = 0; i < pages.size(); i++) {
                if (delegate.isCanceled()) {
                    sink.finish();
                    delegate.error(NativeProcessorErrorType.CANCELLED, "Printing was cancelled.");
                    return;
                }
                NativePage page = source.getPage(pages.get(i));
                Size size = page.getRotatedPageSize();
                float scale = Math.min(media.getWidth() / size.width, media.getHeight() / size.height);
                BufferedImage image;
                synchronized (source) {
                    image = new PDFRenderer(page.document).renderImage(page.localPageIndex, scale * configuration.density / 72f,
                        configuration.monochrome ? ImageType.GRAY : ImageType.RGB);
                }
                PDPage printedPage = new PDPage(media);
                printed.addPage(printedPage);
                PDImageXObject pageImage = configuration.preview
                    ? JPEGFactory.createFromImage(printed, image) : LosslessFactory.createFromImage(printed, image);
                try (PDPageContentStream content = new PDPageContentStream(printed, printedPage)) {
                    float width = size.width * scale;
                    float height = size.height * scale;
                    content.drawImage(pageImage, (media.getWidth() - width) / 2, (media.getHeight() - height) / 2, width, height);
                }
                delegate.progress(i + 1, pages.size());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            printed.save(out);
            result = out.toByteArray();
        } catch (IOException | RuntimeException e) {
            sink.finish();
            delegate.error(NativeProcessorErrorType.PROCESSING_FAILED, String.valueOf(e.getMessage()));
            return;
        }
        boolean written = sink.writeData(result);
        if (!sink.finish() || !written) {
            delegate.error(NativeProcessorErrorType.WRITE_FAILED, "The printed document could not be written.");
            return;
        }
        delegate.completion(true, null);
    }
}
