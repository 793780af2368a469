/*
 * Opens the form fixture through PdfDocument and reads or writes its metadata via
 * DocumentMetadata, whose second constructor argument decides whether writes are allowed. Written
 * values are checked in memory, then saved with saveIfModified and read back from a freshly opened
 * copy of the same file, for both Info entries and XMP properties. Another test puts XMP into the
 * file with PDFBox first, and a third covers refused writes and the conversion between Calendar
 * and PDF date strings.
 */
package com.pspdfkit.document;

import android.app.Application;
import android.net.Uri;

import com.pspdfkit.TestPdfs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Reading and writing the Info dictionary and XMP metadata (job V5). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DocumentMetadataTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void infoAndXmpValuesAreWrittenAndSavedWithTheDocument() throws Exception {
        File file = TestPdfs.write(folder.newFile("form.pdf"), TestPdfs.formPdf());
        PdfDocument document = PdfDocument.openDocument(context, Uri.fromFile(file));
        // true opens the metadata for writing; the form fixture has no author and no XMP keywords,
        // so both start null.
        DocumentMetadata metadata = new DocumentMetadata(document.getInternal(), true);
        assertNull(metadata.getAuthor());
        assertNull(metadata.getFromXmp(DocumentMetadata.XMP_PDF_NAMESPACE, "Keywords"));

        metadata.set(DocumentMetadata.PDF_METADATA_AUTHOR, new PdfValue("Ada"));
        // A custom Info entry can hold a dictionary of mixed values: an integer, a real and an
        // array that itself mixes text and a boolean.
        Map<String, PdfValue> custom = new HashMap<>();
        custom.put("count", new PdfValue(3));
        custom.put("ratio", new PdfValue(0.5));
        custom.put("tags", new PdfValue(Arrays.asList(new PdfValue("a"), new PdfValue(true))));
        metadata.set("Custom", new PdfValue(custom));
        // The XMP write takes namespace, value, prefix and property name, with the value before
        // the prefix.
        metadata.setInXmp(DocumentMetadata.XMP_PDF_NAMESPACE, "forms, sync", DocumentMetadata.XMP_PDF_NAMESPACE_PREFIX, "Keywords");

        assertEquals("Ada", metadata.getAuthor());
        assertTrue(metadata.isDirty());
        // Setting values marks the metadata dirty, and saveIfModified reports true because it had
        // something to write.
        assertTrue(document.saveIfModified());

        // Reopening from the file shows the values were saved; the custom dictionary compares
        // equal by content, and freshly read metadata is not dirty.
        DocumentMetadata reread = new DocumentMetadata(PdfDocument.openDocument(context, Uri.fromFile(file)).getInternal(), true);
        assertEquals("Ada", reread.getAuthor());
        assertEquals(new PdfValue("Ada"), reread.getMetadata().get(DocumentMetadata.PDF_METADATA_AUTHOR));
        assertEquals(new PdfValue(custom), reread.get("Custom"));
        assertEquals(new PdfValue("forms, sync"), reread.getFromXmp(DocumentMetadata.XMP_PDF_NAMESPACE, "Keywords"));
        assertFalse(reread.isDirty());

        // Setting null removes the Info entry, so both the getter and the raw lookup give null.
        reread.set(DocumentMetadata.PDF_METADATA_AUTHOR, null);
        assertNull(reread.getAuthor());
        assertNull(reread.get(DocumentMetadata.PDF_METADATA_AUTHOR));
    }

    @Test
    public void xmpArraysAreReadAsDictionaries() throws Exception {
        File file = TestPdfs.write(folder.newFile("form.pdf"), TestPdfs.formPdf());
        PdfDocument document = PdfDocument.openDocument(context, Uri.fromFile(file));
        // PDFBox edits the file directly: an XMP packet with a dc:title alternative list becomes
        // the catalog's metadata and is saved over the same file before it is opened again.
        org.apache.pdfbox.pdmodel.PDDocument pdf = org.apache.pdfbox.pdmodel.PDDocument.load(file);
        org.apache.pdfbox.pdmodel.common.PDMetadata xmp = new org.apache.pdfbox.pdmodel.common.PDMetadata(pdf);
        xmp.importXMPMetadata(("<x:xmpmeta xmlns:x='adobe:ns:meta/'><rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'>"
            + "<rdf:Description rdf:about='' xmlns:dc='http://purl.org/dc/elements/1.1/'><dc:title><rdf:Alt>"
            + "<rdf:li xml:lang='x-default'>Form</rdf:li></rdf:Alt></dc:title></rdf:Description></rdf:RDF></x:xmpmeta>").getBytes("UTF-8"));
        pdf.getDocumentCatalog().setMetadata(xmp);
        pdf.save(file);
        pdf.close();

        // Read-only metadata is enough here; an rdf:Alt comes back as a list with one dictionary
        // per rdf:li, holding its language attribute and its text.
        DocumentMetadata metadata = new DocumentMetadata(PdfDocument.openDocument(context, Uri.fromFile(file)).getInternal(), false);
        Map<String, PdfValue> item = new HashMap<>();
        item.put("xml:lang", new PdfValue("x-default"));
        item.put("rdf:li", new PdfValue("Form"));
        assertEquals(new PdfValue(Collections.singletonList(new PdfValue(item))),
            metadata.getFromXmp(DocumentMetadata.XMP_DC_NAMESPACE, "title"));
    }

    @Test
    public void rulesOfMetadataWritesAndDates() throws Exception {
        PdfDocument document = PdfDocument.openDocument(context,
            Uri.fromFile(TestPdfs.write(folder.newFile("form.pdf"), TestPdfs.formPdf())));
        try {
            // Metadata opened with false throws UnsupportedOperationException on set.
            new DocumentMetadata(document.getInternal(), false).set(DocumentMetadata.PDF_METADATA_TITLE, new PdfValue("X"));
            fail("read-only metadata was written");
        } catch (UnsupportedOperationException expected) {
            // Read-only metadata refuses writes.
        }
        try {
            new DocumentMetadata(document.getInternal(), true).set(DocumentMetadata.PDF_METADATA_TITLE, new PdfValue(5));
            fail("a number was taken as title");
        } catch (IllegalArgumentException expected) {
            // Standard entries are text.
        }

        Calendar date = Calendar.getInstance();
        date.set(2019, Calendar.MARCH, 4, 5, 6, 7);
        // Milliseconds are cleared because a PDF date string stops at seconds, so the round trip
        // can compare exact times.
        date.set(Calendar.MILLISECOND, 0);
        // dateToPdfDate writes D: and then year, month, day, hour, minute and second as
        // fixed-width digits; only this prefix is checked, leaving the time zone part free.
        String pdfDate = DocumentMetadata.dateToPdfDate(date);
        assertTrue(pdfDate, pdfDate.startsWith("D:20190304050607"));
        assertEquals(date.getTimeInMillis(), DocumentMetadata.pdfDateToDate(pdfDate).getTimeInMillis());
        // Text that is not a PDF date gives null rather than an exception.
        assertNull(DocumentMetadata.pdfDateToDate("yesterday"));
    }
}
