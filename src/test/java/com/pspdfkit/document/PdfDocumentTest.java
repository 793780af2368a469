/*
 * Tests, under Robolectric with a plain Application, that documents opened from a local file, from
 * in-memory data providers and from a content URI report their pages and forms, and whether
 * checkpoints are kept for them. Each test writes its PDF from TestPdfs into a temporary folder.
 * Licence initialisation with a dummy key is expected to throw, but the context stays usable for
 * reading content. Input that cannot be opened must reach the caller as an IOException.
 */
package com.pspdfkit.document;

import android.app.Application;
import android.net.Uri;

import com.pspdfkit.PSPDFKit;
import com.pspdfkit.TestPdfs;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.forms.ComboBoxFormElement;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.forms.FormType;
import com.pspdfkit.forms.RadioButtonFormElement;
import com.pspdfkit.forms.TextFormElement;
import com.pspdfkit.framework.DocumentLoader;
import com.pspdfkit.framework.InternalDocument;
import com.pspdfkit.framework.MemoryDataProvider;
import com.pspdfkit.utils.Size;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Opening documents and reading their pages and forms (job V2). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PdfDocumentTest {
    /**
     * The rule gives every test a fresh directory that is deleted afterwards, so files written by
     * one test never reach another.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Shared application context; its files directory is where checkpoints are expected to go.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void openDocumentReadsPageSizesFormValuesAndCheckpointSettings() throws Exception {
        File file = TestPdfs.write(folder.newFile("form.pdf"), TestPdfs.formPdf());

        PdfDocument document = PdfDocument.openDocument(context, Uri.fromFile(file));

        assertEquals(3, document.getPageCount());
        // Fractional page sizes are floats, so they are compared within 0.01 rather than exactly.
        assertEquals(595.28f, document.getPageSize(0).width, 0.01f);
        assertEquals(841.89f, document.getPageSize(0).height, 0.01f);
        assertEquals(new Size(792, 612), document.getPageSize(1));
        assertEquals("rotated page shows its height as width", new Size(100, 200), document.getPageSize(2));

        List<FormElement> elements = document.getFormProvider().getFormElements();
        // Five elements in order: the text field at 0, three radio buttons of one field at 1 to 3,
        // and the combo box at 4.
        assertEquals(5, elements.size());
        assertEquals(FormType.TEXT, elements.get(0).getType());
        assertEquals("name", elements.get(0).getName());
        assertEquals("Ada", ((TextFormElement) elements.get(0)).getText());
        // One element per radio button; the field's element is its first button.
        RadioButtonFormElement second = (RadioButtonFormElement) elements.get(2);
        assertEquals(FormType.RADIOBUTTON, second.getType());
        assertEquals("choice", second.getName());
        assertTrue(second.isSelected());
        assertFalse(((RadioButtonFormElement) elements.get(3)).isSelected());
        // The field hands back the very instance listed at index 1. That button is unselected
        // while the one at index 2 is selected, so selection is kept per button, not per field.
        assertSame(elements.get(1), second.getFormField().getFormElement());
        assertFalse(second.getFormField().getFormElement().isSelected());
        // The listed element is swapped for the one its field returns, so the checks below run on
        // the field's own element.
        ComboBoxFormElement city = ((ComboBoxFormElement) elements.get(4)).getFormField().getFormElement();
        assertEquals(FormType.COMBOBOX, city.getType());
        assertEquals(Collections.singletonList(2), city.getSelectedIndexes());
        // Selected index 2 picks the third option, whose value is "Lima".
        assertEquals("Lima", city.getOptions().get(city.getSelectedIndexes().get(0)).getValue());

        // A single local file keeps checkpoints with the default settings.
        InternalDocument internal = document.getInternal();
        // Seven days in milliseconds: 7 × 24 × 3600 × 1000 = 604,800,000; the save interval is
        // 30,000 ms.
        assertEquals(7L * 24 * 3600 * 1000, internal.checkpointConfig.maxAge);
        assertEquals(30000, internal.checkpointConfig.saveInterval);
        assertTrue(document.getDocumentSource().getCheckpointPath()
            .startsWith(new File(context.getFilesDir(), "PSPDFDocumentCheckpoints").getPath()));
        assertTrue(document.hasPermission(DocumentPermissions.FILL_FORMS));
    }

    @Test
    public void dataProviderAndContentUriSourcesAreReadWithoutCheckpoints() throws Exception {
        byte[] pdf = TestPdfs.formPdf();
        // Two sources of the same bytes load as one document. A checkpoint config is passed
        // explicitly, yet the result has none.
        InternalDocument fromMemory = DocumentLoader.loadDocuments(context,
            Arrays.asList(new DocumentSource(new MemoryDataProvider(pdf)), new DocumentSource(new MemoryDataProvider(pdf))),
            new com.pspdfkit.framework.DocumentCheckpointConfig(1, "dir", 1, (byte) 0)).blockingGet();
        // Three pages from each source: 3 + 3 = 6.
        assertEquals("the pages of both sources", 6, fromMemory.getPageCount());
        assertNull(fromMemory.checkpointConfig);

        try {
            // Only InvalidPSPDFKitLicenseException is caught, so any other failure from
            // initialisation still fails the test.
            PSPDFKit.initialize(context, "key");
        } catch (InvalidPSPDFKitLicenseException expected) {
            // The context is kept all the same, and content is read through it.
        }
        Uri content = Uri.parse("content://com.example.files/form.pdf");
        // The Robolectric shadow serves these bytes for the content URI; without the registration
        // there would be no stream to open.
        shadowOf(context.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(pdf));
        PdfDocument fromContent = PdfDocument.openDocument(context, content);
        assertEquals(3, fromContent.getPageCount());
        // A content URI has no file behind it, so there is no file URI, no checkpoint and no
        // saving.
        assertNull(fromContent.getDocumentSource().getFileUri());
        assertNull(fromContent.getInternal().checkpointConfig);
        assertFalse("no file to write back to", fromContent.getInternal().isSaveAllowed());
    }

    @Test
    public void openingFailsWithIOExceptionForUnopenableInput() throws Exception {
        // Plain text in a file named like a PDF.
        File notPdf = TestPdfs.write(folder.newFile("note.pdf"), "just text".getBytes());
        // Three cases: content that is not a PDF, a path that does not exist, and an https URL.
        // fail() throws an AssertionError, which the catch does not take, so any open that
        // succeeds fails the test.
        for (Uri uri : Arrays.asList(Uri.fromFile(notPdf), Uri.fromFile(new File(folder.getRoot(), "missing.pdf")),
            Uri.parse("https://example.com/form.pdf"))) {
            try {
                PdfDocument.openDocument(context, uri);
                fail("opened " + uri);
            } catch (IOException expected) {
                // Reported to the caller as the app expects.
            }
        }
    }
}
