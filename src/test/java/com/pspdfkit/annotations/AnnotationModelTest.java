package com.pspdfkit.annotations;

import android.app.Application;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;

import com.pspdfkit.R;
import com.pspdfkit.TestPdfs;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsBorderStyleProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsColorProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsLineEndTypeProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsManager;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsNoteIconProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsStampProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsTextSizeProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsThicknessProvider;
import com.pspdfkit.annotations.defaults.AnnotationProperty;
import com.pspdfkit.annotations.defaults.EraserDefaultsProvider;
import com.pspdfkit.annotations.stamps.StampPickerItem;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.framework.AnnotationPreferences;
import com.pspdfkit.framework.AnnotationUtils;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The annotations of a PDF read through the engine stand-in (V6), their changes (V8), and the tools' defaults (V9). */
@RunWith(RobolectricTestRunner.class)
public class AnnotationModelTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private final Application context = RuntimeEnvironment.getApplication();

    private PdfDocument open() throws Exception {
        File file = TestPdfs.write(folder.newFile("annotated.pdf"), AnnotationPdfs.annotatedPdf());
        return PdfDocument.openDocument(context, Uri.fromFile(file));
    }

    @Test
    public void annotationsOfAPageAreReadFromTheFile() throws Exception {
        List<Annotation> annotations = open().getAnnotationProvider().getAnnotations(0);

        assertEquals(4, annotations.size());
        HighlightAnnotation highlight = (HighlightAnnotation) annotations.get(0);
        assertEquals(Color.YELLOW, highlight.getColor());
        assertEquals(Arrays.asList(new RectF(50, 320, 250, 300)), highlight.getRects());

        SquareAnnotation square = (SquareAnnotation) annotations.get(1);
        // PDFBox's appearance widened the rect by half the border.
        assertEquals(new RectF(98.5f, 201.5f, 201.5f, 98.5f), square.getBoundingBox());
        assertEquals(Color.RED, square.getColor());
        assertEquals(3f, square.getBorderWidth(), 0f);
        assertEquals(BorderStyle.DASHED, square.getBorderStyle());
        assertEquals(Arrays.asList(2, 1), square.getBorderDashArray());

        NoteAnnotation note = (NoteAnnotation) annotations.get(2);
        assertEquals("Call Bob", note.getContents());
        assertEquals("Key", note.getIconName());
        assertEquals("Ann", note.getCreator());
        assertFalse(note.isResizable());

        LineAnnotation line = (LineAnnotation) annotations.get(3);
        assertEquals(new PointF(20, 20), line.getPoints().first);
        assertEquals(new PointF(120, 60), line.getPoints().second);
        assertEquals(LineEndType.OPEN_ARROW, line.getLineEnds().second);
        assertTrue(line.isAttached());
    }

    @Test
    public void changesWaitForTheSaveWhichTheLicenceRefusesAsItRefusesAddingAndDeleting() throws Exception {
        PdfDocument document = open();
        AnnotationProvider provider = document.getAnnotationProvider();
        Annotation square = provider.getAnnotations(0).get(1);

        // Unchanged annotations save without asking the licence.
        square.prepareForSave();

        square.setBoundingBox(new RectF(110, 210, 210, 110));
        assertTrue(square.isModified());
        try {
            square.prepareForSave();
            fail("annotation editing is licensed");
        } catch (InvalidPSPDFKitLicenseException expected) {
            assertTrue(square.isModified());
        }

        // Adding an annotation writes its properties, so it is refused too and leaves the page as it was.
        InkAnnotation ink = new InkAnnotation(0);
        ink.setLines(Arrays.asList(Arrays.asList(new PointF(1, 1), new PointF(5, 5))));
        try {
            provider.addAnnotationToPage(ink);
            fail("annotation editing is licensed");
        } catch (InvalidPSPDFKitLicenseException expected) {
            assertFalse(ink.isAttached());
        }
        assertEquals(4, provider.getAnnotations(0).size());

        // Removing one is refused as well.
        Annotation note = provider.getAnnotations(0).get(2);
        try {
            provider.removeAnnotationFromPage(note);
            fail("annotation editing is licensed");
        } catch (InvalidPSPDFKitLicenseException expected) {
            assertTrue(note.isAttached());
        }
        document.saveIfModified();

        File file = new File(document.getDocumentSource().getFileUri().getPath());
        try (PDDocument saved = PDDocument.load(file)) {
            assertEquals(4, saved.getPage(0).getAnnotations().size());
            assertEquals("the square kept its place", 98.5f, saved.getPage(0).getAnnotations().get(1).getRectangle().getLowerLeftX(), 0f);
        }
    }

    @Test
    public void toolDefaultsAndTheUsersChoices() {
        AnnotationDefaultsManager defaults = new AnnotationDefaultsManager(context);

        AnnotationDefaultsColorProvider ink = defaults.getAnnotationDefaultsProvider(AnnotationType.INK, AnnotationDefaultsColorProvider.class);
        assertEquals(context.getColor(R.color.pspdf__color_default_ink), ink.getDefaultColor());
        AnnotationDefaultsThicknessProvider thickness = (AnnotationDefaultsThicknessProvider) ink;
        assertEquals(10f, thickness.getDefaultThickness(), 0f);
        assertEquals(40f, thickness.getMaxThickness(), 0f);
        assertEquals(EnumSet.of(AnnotationProperty.COLOR, AnnotationProperty.THICKNESS), ink.getSupportedProperties());

        AnnotationDefaultsBorderStyleProvider square =
            defaults.getAnnotationDefaultsProvider(AnnotationType.SQUARE, AnnotationDefaultsBorderStyleProvider.class);
        assertEquals(5, square.getBorderStylePresets().size());
        assertEquals(Arrays.asList(3, 3), square.getBorderStylePresets().get(3).getDashArray());
        assertEquals(square.getBorderStylePresets().get(0), square.getDefaultBorderStylePreset());

        AnnotationDefaultsLineEndTypeProvider line =
            defaults.getAnnotationDefaultsProvider(AnnotationType.LINE, AnnotationDefaultsLineEndTypeProvider.class);
        assertEquals(Arrays.asList(LineEndType.values()), line.getAvailableLineEndTypes());

        AnnotationDefaultsTextSizeProvider freeText =
            defaults.getAnnotationDefaultsProvider(AnnotationType.FREETEXT, AnnotationDefaultsTextSizeProvider.class);
        assertEquals(16f, freeText.getDefaultTextSize(), 0f);
        assertEquals(10f, new EraserDefaultsProvider().getMinThickness(), 0f);
        assertEquals(EnumSet.of(AnnotationProperty.THICKNESS), new EraserDefaultsProvider().getSupportedProperties());

        AnnotationDefaultsNoteIconProvider note = defaults.getAnnotationDefaultsProvider(AnnotationType.NOTE, AnnotationDefaultsNoteIconProvider.class);
        assertEquals("Note", note.getDefaultIconName());
        assertEquals(13, note.getAvailableIconNames().length);
        assertNull("highlights have no thickness",
            defaults.getAnnotationDefaultsProvider(AnnotationType.HIGHLIGHT, AnnotationDefaultsThicknessProvider.class));

        List<StampPickerItem> stamps =
            defaults.getAnnotationDefaultsProvider(AnnotationType.STAMP, AnnotationDefaultsStampProvider.class).getStampsForPicker();
        assertEquals(20, stamps.size());
        assertEquals("Approved", stamps.get(0).getSubject());
        assertNull(stamps.get(0).getSubtext());
        assertEquals("Rejected", stamps.get(19).getSubject());
        assertTrue(stamps.get(19).getSubtext().length() > 0);

        AnnotationPreferences preferences = new AnnotationPreferences(context, defaults);
        assertEquals(ink.getDefaultColor(), preferences.getColor(AnnotationTool.INK));
        preferences.setColor(AnnotationTool.INK, Color.GREEN);
        preferences.setNoteAnnotationIcon(AnnotationTool.NOTE, "Star");
        AnnotationPreferences again = new AnnotationPreferences(context, defaults);
        assertEquals(Color.GREEN, again.getColor(AnnotationTool.INK));
        assertEquals("Star", again.getNoteAnnotationIcon(AnnotationTool.NOTE));
    }
    @Test
    public void formElementsKnowTheirWidgetAnnotations() throws Exception {
        byte[] pdf;
        try (PDDocument form = PDDocument.load(TestPdfs.formPdf())) {
            form.getDocumentCatalog().getAcroForm().getField("city").setReadOnly(true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            form.save(out);
            pdf = out.toByteArray();
        }
        PdfDocument document = PdfDocument.openDocument(context, Uri.fromFile(TestPdfs.write(folder.newFile("form.pdf"), pdf)));
        // The text field "name", the radio buttons a, b and c, the combo box "city".
        List<FormElement> elements = document.getFormProvider().getFormElements();
        assertEquals(new RectF(50, 720, 250, 700), elements.get(0).getAnnotation().getBoundingBox());
        assertEquals(new RectF(110, 620, 130, 600), elements.get(3).getAnnotation().getBoundingBox());
        assertEquals(0, elements.get(3).getAnnotation().getPageIndex());
        assertTrue(AnnotationUtils.isEditableFormElement(elements.get(0)));
        assertFalse("read only", AnnotationUtils.isEditableFormElement(elements.get(4)));
    }
}
