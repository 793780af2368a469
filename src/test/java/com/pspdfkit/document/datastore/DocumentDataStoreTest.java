/*
 * Checks that values stored for a document outlive both the store instance and the PdfDocument
 * object. A second store on the same database path reads them back for a fresh opening of the same
 * file, matched by document UID. Typed reads with defaults, copying the database and clearing it
 * are also checked. The store finds its default path through the context kept by
 * PSPDFKit.initialize, so that call comes first even though it throws.
 */
package com.pspdfkit.document.datastore;

import android.app.Application;
import android.net.Uri;

import com.pspdfkit.PSPDFKit;
import com.pspdfkit.TestPdfs;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The per-document key/value store (job V5). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DocumentDataStoreTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void valuesAreKeptPerDocumentAcrossReopening() throws Exception {
        try {
            PSPDFKit.initialize(context, "key");
        } catch (InvalidPSPDFKitLicenseException expected) {
            // The data store still finds the files directory through the kept context.
        }
        File file = TestPdfs.write(folder.newFile("form.pdf"), TestPdfs.formPdf());
        DocumentDataStore store = DocumentDataStore.getInstance();
        assertEquals(new File(context.getFilesDir(), "pspdfkit_data.db").getAbsolutePath(), store.getCurrentDatastorePath());
        DocumentData data = store.getDataForDocument(PdfDocument.openDocument(context, Uri.fromFile(file)));
        data.putInt("page", 2);
        data.putString("mode", "fill");
        data.putStringList("tabs", Arrays.asList("a", "b"));
        data.putFloat("zoom", 1.5f);
        // Removing "zoom" means the later read returns its supplied default, 0.25.
        data.clearValue("zoom");

        // Another store on the same file, and the same document opened again.
        PdfDocument reopened = PdfDocument.openDocument(context, Uri.fromFile(file));
        // New store and new document instance: the values are found through the file's identity,
        // not through the objects that wrote them.
        DocumentData kept = new DocumentDataStore(store.getCurrentDatastorePath()).getDataForDocument(reopened);
        assertEquals(2, kept.getInt("page"));
        assertEquals("fill", kept.getString("mode"));
        assertEquals(Arrays.asList("a", "b"), kept.getStringList("tabs"));
        assertEquals(0.25f, kept.getFloat("zoom", 0.25f), 0f);
        // "mode" holds a string, so getInt falls back to 7; likewise getString on the int key
        // "page" gives null.
        assertEquals("a value of another type is no value", 7, kept.getInt("mode", 7));
        assertNull(kept.getString("page"));
        // Only one document has data, so its UID is the first entry.
        assertEquals(reopened.getUid(), store.getDocumentUids().get(0).documentUid);

        File copy = new File(folder.getRoot(), "copy.db");
        // The copy is taken before clear(), so it still holds the values the cleared store loses.
        store.copyToFile(copy.getPath());
        store.clear();
        assertTrue(new DocumentDataStore(store.getCurrentDatastorePath()).getDocumentUids().isEmpty());
        // Data can be looked up by UID alone, without an open document.
        assertEquals("fill", new DocumentDataStore(copy.getPath()).getDataForDocument(reopened.getUid()).getString("mode"));
    }
}
