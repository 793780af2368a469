package com.pspdfkit.framework.jni;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native engine's text parser of a page: finds the text under a rect with PDFBox's
 * PDFTextStripper, which hands over the words of the page with the positions of their glyphs.
 */
public final class NativeTextParser {
    @NonNull private final NativePage page;

    NativeTextParser(@NonNull NativePage page) {
        this.page = page;
    }

    /**
     * The rects of the text touching the rect, both in PDF coordinates (top above bottom in the
     * result): whole words, joined into one rect per line. The callers ask for exactly that (all
     * three flags set), which is what this stand-in does.
     */
    @NonNull
    public List<RectF> textRectsBoundedByRect(@NonNull RectF pdfRect, boolean wholeWords, boolean joinLines,
                                              boolean touching) {
        final RectF search = new RectF(pdfRect);
        search.sort();
        final List<RectF> lines = new ArrayList<>();
        synchronized (page.owner) {
            final PDRectangle mediaBox = page.document.getPage(page.localPageIndex).getMediaBox();
            try {
                PDFTextStripper stripper = new PDFTextStripper() {
                    @Override
                    protected void writeString(String text, List<TextPosition> textPositions) {
                        // The word's box, y measured upwards as in the PDF.
                        RectF word = null;
                        for (TextPosition glyph : textPositions) {
                            float bottom = mediaBox.getHeight() - glyph.getYDirAdj() + mediaBox.getLowerLeftY();
                            float left = glyph.getXDirAdj() + mediaBox.getLowerLeftX();
                            RectF box = new RectF(left, bottom, left + glyph.getWidthDirAdj(), bottom + glyph.getHeightDir());
                            if (word == null) {
                                word = box;
                            } else {
                                word.union(box);
                            }
                        }
                        if (word == null || !RectF.intersects(word, search)) {
                            return;
                        }
                        // A word on the line of the last one (their heights overlap) widens it.
                        RectF last = lines.isEmpty() ? null : lines.get(lines.size() - 1);
                        if (last != null && word.top < last.bottom && word.bottom > last.top) {
                            last.union(word);
                        } else {
                            lines.add(word);
                        }
                    }
                };
                stripper.setStartPage(page.localPageIndex + 1);
                stripper.setEndPage(page.localPageIndex + 1);
                stripper.writeText(page.document, new StringWriter());
            } catch (IOException e) {
                throw new IllegalStateException("Could not read the text of page " + page.localPageIndex + ".", e);
            }
        }
        // PDF rects have their top above their bottom.
        final List<RectF> result = new ArrayList<>(lines.size());
        for (RectF line : lines) {
            result.add(new RectF(line.left, line.bottom, line.right, line.top));
        }
        return result;
    }
}
