/*
 * Exercises sharing and printing a three-page form document from a Robolectric activity. The
 * sharing test accepts dialog options on a controller, waits for the started activity, and checks
 * both the intent and the copy written to the cache folder. It counts annotations with PDFBox to
 * tell a kept form from a flattened one. The printing tests drive PdfPrintAdapter as the print
 * framework would, layout before write, and read the printed pages back with PDFBox; Results
 * collects the adapter's callbacks and next hands them out one at a time. Analytics events come
 * from a registered client and are compared as text. The last test checks that changing security
 * settings needs the document editor licence.
 */
package com.pspdfkit.framework;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.support.v4.app.FragmentActivity;

import com.pspdfkit.TestPdfs;
import com.pspdfkit.analytics.AnalyticsClient;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.printing.PrintOptions;
import com.pspdfkit.document.processor.PdfProcessorTask.AnnotationProcessingMode;
import com.pspdfkit.document.sharing.ShareAction;
import com.pspdfkit.document.sharing.ShareTarget;
import com.pspdfkit.document.sharing.SharingOptions;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** A document shared as a copy with the share intent, and printed through the print adapter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareAndPrintTest {
    /**
     * Holds each test's form file and printed output.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** The analytics events sent, as "name key=value...". */
    final List<String> events = new ArrayList<>();
    /**
     * Keys are sorted so each event string does not depend on bundle order; every value is read as
     * a string.
     */
    final AnalyticsClient analytics = new AnalyticsClient() {
        @Override
        public void onEvent(String name, Bundle data) {
            StringBuilder event = new StringBuilder(name);
            for (String key : new java.util.TreeSet<>(data.keySet())) {
                event.append(' ').append(key).append('=').append(data.getString(key));
            }
            events.add(event.toString());
        }
    };

    /** FileProvider keeps each authority's folders for good, but each test has its own cache folder. */
    @Before
    public void forgetSharingFolders() throws Exception {
        forgetFileProviderFolders();
    }

    /**
     * Clears FileProvider's private static sCache map through reflection, so the next share builds
     * its path roots from the current test's cache folder.
     */
    public static void forgetFileProviderFolders() throws Exception {
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void unregister() {
        // Unregisters after each test so later tests do not add events to this list.
        ServiceLocator.getAnalyticsClients().unregister(analytics);
    }

    PdfDocument form(FragmentActivity activity) throws Exception {
        // Writes the test form into the temporary folder and opens it by file Uri.
        return PdfDocument.openDocument(activity, Uri.fromFile(TestPdfs.write(folder.newFile("form.pdf"), TestPdfs.formPdf())));
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        TestPdfs.idleMainLooperUntil(condition);
        // Checks the condition once more, so the test fails here if waiting ended without it
        // holding.
        assertTrue(condition.call());
    }

    static int widgets(File file) throws Exception {
        int widgets = 0;
        try (PDDocument document = PDDocument.load(file)) {
            for (PDPage page : document.getPages()) {
                // Counts every annotation on every page: the form gives 5, a flattened copy gives
                // 0.
                widgets += page.getAnnotations().size();
            }
        }
        return widgets;
    }

    @Test
    public void sharingWritesACopyAndSendsTheShareIntent() throws Exception {
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ServiceLocator.getAnalyticsClients().register(analytics);
        PdfDocument document = form(activity);

        ShareActionController controller = new ShareActionController(activity, document, null, ShareAction.SEND, 0, null);
        // Accepting the dialog makes the copy and starts the share; the intent arrives later, so
        // nextStartedActivity waits for it.
        controller.createDialogListener().onAccept(new SharingOptions("Report: final", AnnotationProcessingMode.KEEP));
        Intent chooser = nextStartedActivity(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        // The file name is sanitized; the copy is the whole document, with its form.
        File copy = new File(new File(activity.getCacheDir(), "pspdfkit-shared"), "Report_ final.pdf");
        // The content Uri maps the cache subfolder pspdfkit-shared to the path segment
        // pspdfkit_shared.
        assertEquals("com.mellarel.grdandroid.pspdfkit.sharing", shared.getAuthority());
        assertEquals("/pspdfkit_shared/Report_ final.pdf", shared.getPath());
        assertEquals(5, widgets(copy));
        // A share with no target package logs only the action.
        assertEquals(Arrays.asList("share action=SEND"), events);

        // A target app gets the intent directly; the flattened copy has no form fields left.
        ShareTargetController targetController = new ShareTargetController(activity, document, null,
            new ShareTarget(ShareAction.VIEW, "com.example.viewer"), 0, null);
        // FLATTEN turns annotations into page content, so the copy has none left to count.
        targetController.createDialogListener().onAccept(new SharingOptions("flat", AnnotationProcessingMode.FLATTEN));
        Intent view = nextStartedActivity(activity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The intent goes straight to the target package instead of through a chooser.
        assertEquals("com.example.viewer", view.getPackage());
        assertEquals(0, widgets(new File(new File(activity.getCacheDir(), "pspdfkit-shared"), "flat.pdf")));
        // Keys are sorted, so action comes before package_name.
        assertEquals("share action=VIEW package_name=com.example.viewer", events.get(1));
    }

    static Intent nextStartedActivity(final FragmentActivity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek does not remove the intent; getNextStartedActivity below removes it, so the
                // next call waits for a new one.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /** What the print framework hears from the adapter. */
    static final class Results {
        /**
         * Layout and write outcomes as strings, in arrival order, for next to hand out.
         */
        final List<Object> results = new ArrayList<>();
        final PrintDocumentAdapter.LayoutResultCallback layout = new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                // For example "Report.pdf 3 pages changed".
                add(info.getName() + " " + info.getPageCount() + " pages" + (changed ? " changed" : ""));
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                add("layout failed");
            }
        };
        final PrintDocumentAdapter.WriteResultCallback write = new PrintDocumentAdapter.WriteResultCallback() {
            @Override
            public void onWriteFinished(PageRange[] pages) {
                add("written");
            }

            @Override
            public void onWriteFailed(CharSequence error) {
                add("write failed");
            }
        };

        /**
         * Synchronized because the adapter may report from another thread while next reads the
         * list.
         */
        synchronized void add(Object result) {
            results.add(result);
        }

        /**
         * Waits for the oldest result and removes it, so each call returns one callback outcome,
         * in order.
         */
        Object next() throws Exception {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    synchronized (Results.this) {
                        return !results.isEmpty();
                    }
                }
            });
            synchronized (this) {
                return results.remove(0);
            }
        }
    }

    /**
     * A4 at 300 dpi with no margins; A4 is 595 by 841 whole points, the sizes asserted for the
     * printed pages.
     */
    static final PrintAttributes A4 = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
        .setResolution(new PrintAttributes.Resolution("r", "300 dpi", 300, 300)).setColorMode(PrintAttributes.COLOR_MODE_COLOR)
        .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();

    void write(PdfPrintAdapter adapter, Results results, File output, PageRange... pages) throws Exception {
        // The writer closes the descriptor's stream when it is done.
        ParcelFileDescriptor destination = ParcelFileDescriptor.open(output,
            ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
        adapter.onWrite(pages, destination, new CancellationSignal(), results.write);
        // Waiting for the write callback means the output file is complete before PDFBox reads it.
        assertEquals("written", results.next());
    }

    @Test
    public void printAdapterLaysOutAndWritesTheChosenPages() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PdfDocument document = form(activity);
        final List<String> finished = new ArrayList<>();
        PdfPrintAdapter adapter = new PdfPrintAdapter(activity, document, new PrintOptions("Report", AnnotationProcessingMode.KEEP), null,
            new PdfPrintAdapter.FinishListener() {
                @Override
                public void onFinish() {
                    finished.add("finished");
                }
            });
        Results results = new Results();
        // A write before any layout must fail.
        adapter.onWrite(new PageRange[] {PageRange.ALL_PAGES}, ParcelFileDescriptor.open(folder.newFile(),
            ParcelFileDescriptor.MODE_WRITE_ONLY), new CancellationSignal(), results.write);
        assertEquals("no layout yet", "write failed", results.next());

        // Layout with no old attributes reports changed, and names the output after the print
        // title with .pdf added.
        adapter.onLayout(null, A4, new CancellationSignal(), results.layout, new Bundle());
        assertEquals("Report.pdf 3 pages changed", results.next());

        // The first and the third page, on A4 paper (in whole points).
        File printed = folder.newFile("printed.pdf");
        // Page ranges are zero-based and inclusive: 0–0 and 2–2 are the first and third pages.
        write(adapter, results, printed, new PageRange(0, 0), new PageRange(2, 2));
        try (PDDocument pdf = PDDocument.load(printed)) {
            assertEquals(2, pdf.getNumberOfPages());
            assertEquals(595, (int) pdf.getPage(0).getMediaBox().getWidth());
            assertEquals(841, (int) pdf.getPage(0).getMediaBox().getHeight());
        }
        // All pages is the framework's range up to Integer.MAX_VALUE: it ends at the last page.
        write(adapter, results, printed, PageRange.ALL_PAGES);
        try (PDDocument pdf = PDDocument.load(printed)) {
            assertEquals(3, pdf.getNumberOfPages());
        }
        // onFinish reaches the FinishListener given to the adapter exactly once.
        adapter.onFinish();
        assertEquals(Arrays.asList("finished"), finished);
    }

    @Test
    public void printingWithoutAnnotationsPrintsAProcessedCopy() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ServiceLocator.getAnalyticsClients().register(analytics);
        PdfDocument document = form(activity);
        PrintDialogController controller = new PrintDialogController(activity, document, null, 0, null);
        // Accepting the print dialog logs one analytics event naming the chosen processing mode.
        controller.createPrintListener(activity).onAccept(new PrintOptions(null, AnnotationProcessingMode.DELETE));
        assertEquals(Arrays.asList("print processing_mode=DELETE"), events);

        // The adapter the print job uses processes the document first, then lays out the copy.
        PdfPrintAdapter adapter = new PdfPrintAdapter(activity, document, new PrintOptions(null, AnnotationProcessingMode.DELETE), null, null);
        Results results = new Results();
        adapter.onLayout(null, A4, new CancellationSignal(), results.layout, new Bundle());
        // A null title falls back to "Unnamed document", and the copy still has 3 pages, since
        // DELETE removes annotations, not pages.
        assertEquals("Unnamed document.pdf 3 pages changed", results.next());
        // The processed copy is written to the cache folder "print" and has no annotations left.
        assertEquals(0, widgets(new File(new File(activity.getCacheDir(), "print"), "Unnamed document.pdf")));
        // Writing the second page of the processed copy succeeds.
        write(adapter, results, folder.newFile("printed.pdf"), new PageRange(1, 1));
    }

    @Test
    public void changedSecurityNeedsTheDocumentEditorLicence() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PdfDocument document = form(activity);
        DocumentSaveOptions same = document.getDefaultDocumentSaveOptions();
        // Unchanged security yields no security options, and so does a null document.
        assertNull(ProcessorHelper.createSecurityOptions(document, same));
        assertNull(ProcessorHelper.createSecurityOptions(null, same));
        try {
            // A new password makes the options differ from the document's, which needs a licence
            // this test run does not have, so the exception is expected.
            ProcessorHelper.createSecurityOptions(document,
                new DocumentSaveOptions("secret", same.getPermissions(), false, same.getPdfVersion()));
            fail("a new password needs the document editor licence");
        } catch (InvalidPSPDFKitLicenseException expected) {
        }
    }
}
