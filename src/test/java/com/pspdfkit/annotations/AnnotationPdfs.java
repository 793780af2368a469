/*
 * Builds an in-memory PDF with one page and four markup annotations of different kinds, each with
 * colour, geometry and style set through PDFBox, and returns the saved bytes for tests that read
 * annotations back. Appearance streams are generated for every annotation before they are attached
 * to the page, so the file carries a drawn look for each one.
 */
package com.pspdfkit.annotations;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLine;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquareCircle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/** Test documents with annotations, made with PDFBox. */
public final class AnnotationPdfs {
    private AnnotationPdfs() {
    }

    /**
     * Components run from 0 to 1 in DeviceRGB, so rgb(1, 1, 0) is yellow.
     */
    private static PDColor rgb(float r, float g, float b) {
        return new PDColor(new float[] {r, g, b}, PDDeviceRGB.INSTANCE);
    }

    /**
     * One 300 x 400 page with, in this order: a yellow highlight over (50, 300)-(250, 320); a red
     * square (100, 100)-(200, 200), border 3 pt dashed [2, 1]; a note "Call Bob" with the "Key"
     * icon at (20, 350)-(44, 374), by "Ann"; a blue line from (20, 20) to (120, 60) with an open
     * arrow at its end.
     */
    public static byte[] annotatedPdf() throws IOException {
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(300, 400));
            document.addPage(page);

            // PDRectangle takes x, y, width and height: (50, 300, 200, 20) spans (50, 300)-(250,
            // 320).
            PDAnnotationTextMarkup highlight = new PDAnnotationTextMarkup(PDAnnotationTextMarkup.SUB_TYPE_HIGHLIGHT);
            highlight.setRectangle(new PDRectangle(50, 300, 200, 20));
            // Quad points run top-left, top-right, bottom-left, bottom-right and cover the same
            // box as the rectangle.
            highlight.setQuadPoints(new float[] {50, 320, 250, 320, 50, 300, 250, 300});
            highlight.setColor(rgb(1, 1, 0));

            PDAnnotationSquareCircle square = new PDAnnotationSquareCircle(PDAnnotationSquareCircle.SUB_TYPE_SQUARE);
            square.setRectangle(new PDRectangle(100, 100, 100, 100));
            square.setColor(rgb(1, 0, 0));
            PDBorderStyleDictionary border = new PDBorderStyleDictionary();
            border.setWidth(3);
            border.setStyle(PDBorderStyleDictionary.STYLE_DASHED);
            // The dash pattern goes straight into the border dictionary's D entry: 2 points on, 1
            // off.
            COSArray dashes = new COSArray();
            dashes.add(COSFloat.get("2"));
            dashes.add(COSFloat.get("1"));
            border.getCOSObject().setItem(COSName.D, dashes);
            square.setBorderStyle(border);

            PDAnnotationText note = new PDAnnotationText();
            note.setRectangle(new PDRectangle(20, 350, 24, 24));
            note.setContents("Call Bob");
            // The name picks the note's icon; the popup title holds the author.
            note.setName("Key");
            note.setTitlePopup("Ann");

            PDAnnotationLine line = new PDAnnotationLine();
            // The box from (15, 15) to (125, 65) holds the line from (20, 20) to (120, 60) with 5
            // points to spare on each side.
            line.setRectangle(new PDRectangle(15, 15, 110, 50));
            line.setLine(new float[] {20, 20, 120, 60});
            line.setEndPointEndingStyle(PDAnnotationLine.LE_OPEN_ARROW);
            line.setColor(rgb(0, 0, 1));

            // constructAppearances needs the document to create the appearance stream objects; it
            // runs for each annotation before the list is set on the page.
            for (PDAnnotationMarkup annotation : Arrays.<PDAnnotationMarkup>asList(highlight, square, note, line)) {
                annotation.constructAppearances(document);
            }
            // The page's annotation list keeps the order described above, so readers of the
            // fixture can find each one by index.
            page.setAnnotations(Arrays.<PDAnnotation>asList(highlight, square, note, line));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }
}
