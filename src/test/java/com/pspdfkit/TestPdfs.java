/*
 * Builds PDF fixtures in memory with PDFBox for the library under test to open, and lets tests
 * wait on work that reports back on the main looper. formPdf returns the saved bytes of a
 * three-page document with a filled form, and tests hand them to write, which returns the same
 * file so both calls nest inside Uri.fromFile. Fields are attached to their page and form before
 * their values are set.
 */
package com.pspdfkit;

import android.os.Looper;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceEntry;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDComboBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDRadioButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Test documents made with PDFBox, and waiting for work that reports on the main thread. */
public final class TestPdfs {
    private TestPdfs() {
    }

    /**
     * Three pages (A4, 792 x 612, and 200 x 100 rotated by 90 degrees) and a form: text field
     * "name" = "Ada", radio group "choice" with buttons a, b, c and b chosen, combo box "city" with
     * Oslo, Rome, Lima and Lima chosen.
     */
    public static byte[] formPdf() throws IOException {
        // try-with-resources closes the PDFBox document once the bytes have been saved.
        try (PDDocument doc = new PDDocument()) {
            PDPage first = new PDPage(PDRectangle.A4);
            doc.addPage(first);
            // Page sizes are in points: A4 portrait, then 792 x 612, then 200 x 100 with a
            // rotation of 90.
            doc.addPage(new PDPage(new PDRectangle(792, 612)));
            PDPage rotated = new PDPage(new PDRectangle(200, 100));
            rotated.setRotation(90);
            doc.addPage(rotated);

            PDAcroForm form = new PDAcroForm(doc);
            doc.getDocumentCatalog().setAcroForm(form);
            // The default appearance below names the font resource Helv, so that name must map to
            // a font in the form's default resources before any field value builds an appearance.
            PDResources resources = new PDResources();
            resources.put(COSName.getPDFName("Helv"), PDType1Font.HELVETICA);
            form.setDefaultResources(resources);
            form.setDefaultAppearance("/Helv 10 Tf 0 g");

            PDTextField name = new PDTextField(form);
            name.setPartialName("name");
            place(name, first, 700);
            // place comes before setValue so the widget already has its rectangle and page when
            // the value is set.
            name.setValue("Ada");

            PDRadioButton choice = new PDRadioButton(form);
            choice.setPartialName("choice");
            List<PDAnnotationWidget> widgets = new ArrayList<>();
            for (String on : Arrays.asList("a", "b", "c")) {
                PDAnnotationWidget widget = new PDAnnotationWidget();
                // Buttons sit side by side 30 points apart at y 600: x = 50, 80 and 110 for a, b
                // and c, each 20 x 20.
                widget.setRectangle(new PDRectangle(50 + 30 * widgets.size(), 600, 20, 20));
                widget.setPage(first);
                // Each widget's normal appearance has two states, its own on-name and Off; a
                // button shows as chosen when its appearance state equals its on-name, so all
                // start at Off.
                COSDictionary states = new COSDictionary();
                states.setItem(on, new PDAppearanceStream(doc));
                states.setItem(COSName.Off, new PDAppearanceStream(doc));
                PDAppearanceDictionary appearance = new PDAppearanceDictionary();
                appearance.setNormalAppearance(new PDAppearanceEntry(states));
                widget.setAppearance(appearance);
                widget.setAppearanceState("Off");
                first.getAnnotations().add(widget);
                widgets.add(widget);
            }
            choice.setWidgets(widgets);
            form.getFields().add(choice);
            // setValue runs after the widgets are attached, since the radio group takes its
            // allowed values from the widgets' on-states; choosing b switches b's widget to b and
            // leaves a and c Off.
            choice.setValue("b");

            PDComboBox city = new PDComboBox(form);
            city.setPartialName("city");
            city.setOptions(Arrays.asList("Oslo", "Rome", "Lima"));
            place(city, first, 500);
            city.setValue("Lima");

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        }
    }

    /**
     * A new terminal field has one widget; it gets a 200 x 20 box at x 50 and the given y, is
     * added to the page's annotations, and the field is added to the form's field list.
     */
    private static void place(PDTerminalField field, PDPage page, float y) throws IOException {
        PDAnnotationWidget widget = field.getWidgets().get(0);
        widget.setRectangle(new PDRectangle(50, y, 200, 20));
        widget.setPage(page);
        page.getAnnotations().add(widget);
        field.getAcroForm().getFields().add(field);
    }

    public static File write(File file, byte[] data) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void idleMainLooperUntil(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each round, so one already true returns at once; on
        // timeout the method simply returns, leaving the caller to assert the condition.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            // Runs the tasks queued on the main looper, then sleeps 5 ms so background threads can
            // post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
