/*
 * Drives DocumentSaver through three saves that never complete: one its listener refuses, one on a
 * document opened from a MemoryDataProvider, and one whose data provider will not start writing.
 * Each case opens a fresh document from the same form bytes, changes its title metadata where a
 * save should be attempted, starts the save, and compares the callbacks that RecordingListener
 * logged. The first two cases only need the main looper idled once. The failing case waits through
 * awaitEvents until both of its callbacks have arrived. WritableMemoryProvider keeps the document
 * bytes in memory, so that case can switch writes off after the document has been opened.
 */
package com.pspdfkit.framework;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.pspdfkit.TestPdfs;
import com.pspdfkit.document.DocumentMetadata;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.PdfValue;
import com.pspdfkit.document.providers.WritableDataProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Saves that DocumentSaver's listener refuses, that are not allowed or that fail (PdfActivityHostTest saves through PdfActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DocumentSaverTest {
    /**
     * Each test run gets its own folder for the form file, so the byte comparison after the
     * refused save sees only this test's writes.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void refusedDisallowedAndFailedSaves() throws Exception {
        // The original bytes are kept so the file can be compared byte for byte with them after
        // the refused save.
        byte[] pdf = TestPdfs.formPdf();
        // The listener refuses: nothing is written.
        File file = TestPdfs.write(folder.newFile("form.pdf"), pdf);
        PdfDocument refused = PdfDocument.openDocument(context, Uri.fromFile(file));
        // Gives the document an unsaved title change, so the save has something to write if it
        // were allowed.
        new DocumentMetadata(refused.getInternal(), true).set(DocumentMetadata.PDF_METADATA_TITLE, new PdfValue("X"));
        RecordingListener refusing = new RecordingListener(false);
        DocumentSaver refusedSaver = new DocumentSaver(refused, refusing);
        refusedSaver.startSave();
        // Runs what the saver posted to the main looper, so the listener has been asked before the
        // events are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the asking callback fires: returning false from onDocumentSave yields no saved,
        // failed or cancelled event.
        assertEquals(Collections.singletonList("save"), refusing.events);
        assertFalse("no save runs", refusedSaver.isSaving());
        // The file still holds exactly the original bytes, so the title change was never written.
        assertArrayEquals(pdf, Files.readAllBytes(file.toPath()));

        // Saving is not allowed (read-only data): the listener is not even asked.
        PdfDocument readOnly = PdfDocument.openDocument(context, new DocumentSource(new MemoryDataProvider(pdf)));
        // This listener would allow the save, so an empty event list shows the saver stopped
        // before asking it, not that the listener refused.
        RecordingListener notAsked = new RecordingListener(true);
        new DocumentSaver(readOnly, notAsked).startSave();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), notAsked.events);

        // The data provider refuses the write: the failure reaches the listener.
        WritableMemoryProvider provider = new WritableMemoryProvider(pdf);
        PdfDocument failing = PdfDocument.openDocument(context, new DocumentSource(provider));
        new DocumentMetadata(failing.getInternal(), true).set(DocumentMetadata.PDF_METADATA_TITLE, new PdfValue("X"));
        // Writes are turned off only after opening, so the document could still be read; canWrite
        // keeps returning true, and the refusal comes from startWrite.
        provider.refuseWrites = true;
        RecordingListener failed = new RecordingListener(true);
        new DocumentSaver(failing, failed).startSave();
        // A single idle is not relied on here; awaitEvents keeps idling the main looper until both
        // the asking and the failure callbacks are recorded.
        failed.awaitEvents(2);
        assertEquals(Arrays.asList("save", "failed"), failed.events);
    }

    /**
     * Logs each DocumentSaver callback as a short word in arrival order, and answers
     * onDocumentSave with the allowSave value given at construction.
     */
    private static final class RecordingListener implements DocumentSaver.DocumentSaveListener {
        /**
         * A synchronized list, so callbacks added from another thread and the test's reads of the
         * list do not clash.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        private final boolean allowSave;

        RecordingListener(boolean allowSave) {
            this.allowSave = allowSave;
        }

        /**
         * Idles the main looper until at least count events are logged; the >= test means an extra
         * event still ends the wait.
         */
        void awaitEvents(final int count) throws Exception {
            TestPdfs.idleMainLooperUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return events.size() >= count;
                }
            });
        }

        @Override
        public boolean onDocumentSave(@NonNull PdfDocument document, @NonNull DocumentSaveOptions saveOptions) {
            events.add("save");
            // Returning false here is what stops the save in the refused case.
            return allowSave;
        }

        @Override
        public void onDocumentSaveFailed(@NonNull PdfDocument document, @NonNull Throwable throwable) {
            events.add("failed");
        }

        @Override
        public void onDocumentSaved(@NonNull PdfDocument document) {
            events.add("saved");
        }

        @Override
        public void onDocumentSaveCancelled(@NonNull PdfDocument document) {
            events.add("cancelled");
        }
    }

    /** Document bytes in memory that can be rewritten, unless told to refuse. */
    private static final class WritableMemoryProvider implements WritableDataProvider {
        /**
         * Replaced as a whole by write, so read and getSize reflect the last bytes written.
         */
        private byte[] data;
        /**
         * Not final and visible to the test, so writes can be switched off after the document is
         * open.
         */
        boolean refuseWrites;

        WritableMemoryProvider(byte[] data) {
            this.data = data;
        }

        @Override public boolean canWrite() { return true; }
        /**
         * The provider's only refusal point: startWrite fails while refuseWrites is set, while
         * write and finishWrite always report success.
         */
        @Override public boolean startWrite() { return !refuseWrites; }
        @Override public boolean write(@NonNull byte[] bytes) { data = bytes; return true; }
        @Override public boolean finishWrite() { return true; }
        /**
         * Copies size bytes from offset; for example read(4, 3) on ten bytes returns the bytes at
         * indexes 3 to 6.
         */
        @NonNull @Override public byte[] read(long size, long offset) { return Arrays.copyOfRange(data, (int) offset, (int) (offset + size)); }
        @Override public long getSize() { return data.length; }
        @Override public String getTitle() { return null; }
        @NonNull @Override public String getUid() { return "writable"; }
        @Override public void release() { }
    }
}
