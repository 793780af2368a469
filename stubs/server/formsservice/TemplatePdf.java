/*
 * Builds the template's PDF entirely in memory and returns its saved bytes, turning any
 * IOException into an IllegalStateException. It draws the labels as page text, then adds an
 * AcroForm with Helvetica as its default font and NeedAppearances set, so viewers render the field
 * faces themselves. Each single-widget field goes through place, which puts the widget on the page
 * and registers the field. The two radio widgets are built in the loop, each with its own on state
 * plus an Off face drawn by box. They start in Off and are attached to the page after the group is
 * registered.
 */
package formsservice;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDComboBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDRadioButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Part of the stand-in for the forms web service: makes the fillable PDF of a template revision
 * with PDFBox. One page with the title and revision, a text field "name", a radio group "choice"
 * (options "yes" and "no"), a combo box "color" (Red, Green, Blue) and a signature field
 * "signature".
 */
final class TemplatePdf {
    static final String TEXT_FIELD = "name";
    static final String RADIO_FIELD = "choice";
    static final String COMBO_FIELD = "color";
    static final String SIGNATURE_FIELD = "signature";

    private TemplatePdf() {
    }

    static byte[] make(String title, int revision) {
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            PDResources resources = new PDResources();
            resources.put(COSName.getPDFName("Helv"), PDType1Font.HELVETICA);
            PDAcroForm form = new PDAcroForm(doc);
            form.setDefaultResources(resources);
            form.setDefaultAppearance("/Helv 0 Tf 0 g");
            form.setNeedAppearances(true);
            doc.getDocumentCatalog().setAcroForm(form);
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                text(cs, 18, 50, 780, title + " (rev " + revision + ")");
                text(cs, 12, 50, 705, "Name:");
                text(cs, 12, 50, 655, "Choice:");
                text(cs, 12, 150, 655, "yes");
                text(cs, 12, 210, 655, "no");
                text(cs, 12, 50, 605, "Colour:");
                text(cs, 12, 50, 545, "Signature:");
            }
            PDTextField name = new PDTextField(form);
            name.setPartialName(TEXT_FIELD);
            name.setDefaultAppearance("/Helv 12 Tf 0 g");
            place(form, page, name, name.getWidgets().get(0), new PDRectangle(150, 700, 300, 20));

            PDRadioButton choice = new PDRadioButton(form);
            choice.setPartialName(RADIO_FIELD);
            List<PDAnnotationWidget> widgets = new ArrayList<>();
            int x = 130;
            for (String option : Arrays.asList("yes", "no")) {
                PDAnnotationWidget widget = new PDAnnotationWidget();
                widget.setRectangle(new PDRectangle(x, 652, 14, 14));
                COSDictionary normal = new COSDictionary();
                normal.setItem(COSName.getPDFName(option), box(doc, true));
                normal.setItem(COSName.Off, box(doc, false));
                PDAppearanceDictionary appearance = new PDAppearanceDictionary();
                appearance.getCOSObject().setItem(COSName.N, normal);
                widget.setAppearance(appearance);
                widget.setAppearanceState("Off");
                widgets.add(widget);
                x += 60;
            }
            choice.setWidgets(widgets);
            form.getFields().add(choice);
            for (PDAnnotationWidget widget : widgets) {
                widget.setPage(page);
                widget.setPrinted(true);
                page.getAnnotations().add(widget);
            }

            PDComboBox color = new PDComboBox(form);
            color.setPartialName(COMBO_FIELD);
            color.setDefaultAppearance("/Helv 12 Tf 0 g");
            color.setOptions(Arrays.asList("Red", "Green", "Blue"));
            place(form, page, color, color.getWidgets().get(0), new PDRectangle(150, 600, 150, 20));

            PDSignatureField signature = new PDSignatureField(form);
            signature.setPartialName(SIGNATURE_FIELD);
            place(form, page, signature, signature.getWidgets().get(0), new PDRectangle(150, 520, 200, 60));

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void text(PDPageContentStream cs, float size, float x, float y, String s) throws IOException {
        cs.beginText();
        cs.setFont(PDType1Font.HELVETICA, size);
        cs.newLineAtOffset(x, y);
        cs.showText(s);
        cs.endText();
    }

    private static void place(PDAcroForm form, PDPage page, PDTerminalField field, PDAnnotationWidget widget, PDRectangle rect) throws IOException {
        widget.setRectangle(rect);
        widget.setPage(page);
        widget.setPrinted(true);
        page.getAnnotations().add(widget);
        form.getFields().add(field);
    }

    /** A radio button appearance: a framed box, filled in the middle when on. */
    private static COSDictionary box(PDDocument doc, boolean on) throws IOException {
        PDAppearanceStream stream = new PDAppearanceStream(doc);
        stream.setBBox(new PDRectangle(14, 14));
        stream.setResources(new PDResources());
        try (PDPageContentStream cs = new PDPageContentStream(doc, stream)) {
            cs.addRect(0.5f, 0.5f, 13, 13);
            cs.stroke();
            if (on) {
                cs.addRect(3.5f, 3.5f, 7, 7);
                cs.fill();
            }
        }
        return stream.getCOSObject();
    }
}
