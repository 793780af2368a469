package com.pspdfkit.framework.jni;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.utils.Size;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.AnnotationFilter;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for one page of the native engine's document: its boxes, its size, and rendering with
 * PDFBox's PDFRenderer into a BufferedImage whose ARGB pixels are copied into the Android bitmap.
 */
public final class NativePage {
    @NonNull final NativeDocument owner;
    @NonNull final PDDocument document;
    /** The page's index within its own source. */
    final int localPageIndex;

    NativePage(@NonNull NativeDocument owner, @NonNull PDDocument document, int localPageIndex) {
        this.owner = owner;
        this.document = document;
        this.localPageIndex = localPageIndex;
    }

    @NonNull
    private PDPage page() {
        return document.getPage(localPageIndex);
    }

    /** The box in PDF points, top above bottom; boxes a page leaves out default as the PDF standard says. */
    @Nullable
    public RectF getBox(@NonNull NativePDFBoxType boxType) {
        synchronized (owner) {
            PDPage page = page();
            PDRectangle box;
            switch (boxType) {
                case MEDIA_BOX: box = page.getMediaBox(); break;
                case CROP_BOX: box = page.getCropBox(); break;
                case BLEED_BOX: box = page.getBleedBox(); break;
                case TRIM_BOX: box = page.getTrimBox(); break;
                default: box = page.getArtBox(); break;
            }
            return box == null ? null
                : new RectF(box.getLowerLeftX(), box.getUpperRightY(), box.getUpperRightX(), box.getLowerLeftY());
        }
    }

    /** Finds the text of the page. */
    @NonNull
    public NativeTextParser getTextParser() {
        return new NativeTextParser(this);
    }

    /** The size of the crop box as shown, width and height swapped for pages rotated by 90 or 270 degrees. */
    @NonNull
    public Size getRotatedPageSize() {
        synchronized (owner) {
            PDPage page = page();
            PDRectangle cropBox = page.getCropBox();
            int rotation = ((page.getRotation() % 360) + 360) % 360;
            return rotation == 90 || rotation == 270
                ? new Size(cropBox.getHeight(), cropBox.getWidth())
                : new Size(cropBox.getWidth(), cropBox.getHeight());
        }
    }

    /**
     * Renders the page scaled to {@code width} x {@code height} pixels; the bitmap receives the part
     * of it that starts at ({@code x}, {@code y}).
     */
    public void renderPage(@NonNull Bitmap bitmap, int x, int y, int width, int height, @NonNull NativePageRenderingConfig config) {
        int[] pixels = render(bitmap.getWidth(), bitmap.getHeight(), x, y, width, height, config);
        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Renders the whole page into the bitmap, taking the pixels from the cache when this page of
     * this open document, unchanged since, was rendered at this size with these settings before,
     * and keeping them there otherwise.
     */
    public void renderPageWithCache(@NonNull Bitmap bitmap, @NonNull NativePageCache cache, @NonNull String cacheKey,
                                    @NonNull NativePageRenderingConfig config) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        String key = cacheKey + "@" + w + "x" + h + "/" + config.cacheSignature() + "/" + System.identityHashCode(owner)
            + "." + owner.changes;
        int[] pixels;
        byte[] cached = cache.blobCache.get(key).getValue();
        if (cached != null) {
            pixels = new int[w * h];
            ByteBuffer.wrap(cached).asIntBuffer().get(pixels);
        } else {
            pixels = render(w, h, 0, 0, w, h, config);
            ByteBuffer blob = ByteBuffer.allocate(pixels.length * 4);
            blob.asIntBuffer().put(pixels);
            cache.blobCache.put(key, blob.array(), null);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    @NonNull
    private int[] render(int bitmapWidth, int bitmapHeight, int x, int y, int width, int height,
                         @NonNull final NativePageRenderingConfig config) {
        BufferedImage image = new BufferedImage(bitmapWidth, bitmapHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        try {
            java.awt.Color paper = new java.awt.Color(config.paperColor, true);
            graphics.setColor(paper);
            graphics.fillRect(0, 0, bitmapWidth, bitmapHeight);
            // PDFRenderer clears the page area with the background colour before drawing.
            graphics.setBackground(paper);
            graphics.translate(-x, -y);
            final Set<String> excludedSubtypes = new HashSet<>();
            for (NativeAnnotationType type : config.excludedAnnotationTypes) {
                excludedSubtypes.add(type.pdfSubtype);
            }
            if (!config.renderForms) {
                excludedSubtypes.add(NativeAnnotationType.WIDGET.pdfSubtype);
            }
            synchronized (owner) {
                Size size = getRotatedPageSize();
                PDFRenderer renderer = new PDFRenderer(document);
                renderer.setAnnotationsFilter(new AnnotationFilter() {
                    @Override
                    public boolean accept(PDAnnotation annotation) {
                        for (NativeAnnotation excluded : config.excludedAnnotations) {
                            if (excluded.annotation.getCOSObject() == annotation.getCOSObject()) {
                                return false;
                            }
                        }
                        return !excludedSubtypes.contains(annotation.getSubtype());
                    }
                });
                renderer.renderPageToGraphics(localPageIndex, graphics, width / size.width, height / size.height);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not render page " + localPageIndex + ".", e);
        } finally {
            graphics.dispose();
        }
        int[] pixels = image.getRGB(0, 0, bitmapWidth, bitmapHeight, null, 0, bitmapWidth);
        if (config.toGrayscale || config.invertColors) {
            for (int i = 0; i < pixels.length; i++) {
                int a = pixels[i] >>> 24;
                int r = (pixels[i] >> 16) & 0xFF;
                int g = (pixels[i] >> 8) & 0xFF;
                int b = pixels[i] & 0xFF;
                if (config.toGrayscale) {
                    r = g = b = (int) (0.299f * r + 0.587f * g + 0.114f * b);
                }
                if (config.invertColors) {
                    r = 255 - r;
                    g = 255 - g;
                    b = 255 - b;
                }
                pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
            }
        }
        return pixels;
    }
}
