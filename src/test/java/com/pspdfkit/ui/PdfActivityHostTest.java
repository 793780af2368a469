/*
 * Robolectric tests that open a PDF in PdfActivity from an ACTION_VIEW intent and check what the
 * host can observe. They cover the system UI flags and toolbar after a page tap, the save
 * callbacks when the activity stops, the document instance kept over recreation, and the page
 * editor writing moved pages in place and exporting a selection. Each test builds its activity
 * with setup() and then idles the main looper itself, because the activity's posted work only runs
 * when the looper is idled. The helpers for finding the fragment and grid and for tapping come
 * from PdfActivityMenuTest and PdfActivityViewsTest, and showGrid and waitForStartedActivity are
 * shared the same way.
 */
package com.pspdfkit.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;

import com.pspdfkit.R;
import com.pspdfkit.TestPdfs;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.forms.TextFormElement;
import com.pspdfkit.framework.DocumentEditorTest;
import com.pspdfkit.framework.views.document.editor.ThumbnailGridRecyclerView;

import org.apache.pdfbox.pdmodel.PDDocument;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What PdfActivity does for the host that opens a file in it: immersive bars, saving, the retained document, the page editor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-port-mdpi")
public class PdfActivityHostTest {
    /**
     * The decor view's flags while the bars are shown: the layout flags lay content out as if the
     * bars were hidden, so hiding or showing them does not move the pages.
     */
    private static final int LAYOUT_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    /**
     * Added on top of LAYOUT_FLAGS while the bars are hidden; with IMMERSIVE rather than
     * IMMERSIVE_STICKY, the system clears them when the user swipes the bars back in.
     */
    private static final int HIDDEN_FLAGS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * TemporaryFolder.newFile throws if the name already exists, so this may be called only once
     * per test; callers that need the path again keep the returned intent.
     */
    Intent intent() throws Exception {
        return new Intent(Intent.ACTION_VIEW, Uri.fromFile(TestPdfs.write(folder.newFile("form.pdf"), TestPdfs.formPdf())));
    }

    @Test
    public void aTapOnThePagesHidesTheBarsAndTheToolbarUntilTheSystemShowsThem() throws Exception {
        PdfActivity activity = Robolectric.buildActivity(PdfActivity.class, intent()).setup().get();
        // Lets work the activity delays at start run before the window flags are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        View decor = activity.getWindow().getDecorView();
        View toolbar = activity.findViewById(R.id.pspdf__toolbar_coordinator);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0);
        assertEquals(LAYOUT_FLAGS, decor.getSystemUiVisibility());

        PdfActivityViewsTest.tapPage(activity, 100, 100);
        shadowOf(Looper.getMainLooper()).idle();
        // The tap keeps the layout flags and adds the hiding ones, so the expected value is the OR
        // of both sets.
        assertEquals(LAYOUT_FLAGS | HIDDEN_FLAGS, decor.getSystemUiVisibility());
        assertEquals(View.INVISIBLE, toolbar.getVisibility());
        // The system shows the bars again (a swipe from the screen's edge), and the toolbar with them.
        decor.dispatchSystemUiVisibilityChanged(LAYOUT_FLAGS);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
    }

    /** Records the save listener's callbacks. */
    public static class SavingActivity extends PdfActivity {
        /**
         * One entry per save callback, in the order they arrive; the test compares the whole list,
         * so a missing or extra callback fails it.
         */
        final List<String> saves = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void onDocumentSaved(@NonNull PdfDocument document) {
            saves.add("saved");
        }

        @Override
        public void onDocumentSaveCancelled(@NonNull PdfDocument document) {
            saves.add("cancelled");
        }
    }

    @Test
    public void theDocumentsChangesAreSavedWhenTheActivityStops() throws Exception {
        // Kept so the saved file can be read back from the intent's path after the activity stops.
        Intent intent = intent();
        ActivityController<SavingActivity> controller = Robolectric.buildActivity(SavingActivity.class, intent).setup();
        final SavingActivity activity = controller.get();
        // Every text field gets the same value; the check below reads only the field named "name".
        for (FormElement element : PdfActivityMenuTest.fragment(activity).getDocument().getFormProvider().getFormElements()) {
            if (element instanceof TextFormElement) {
                ((TextFormElement) element).setText("Grace");
            }
        }
        // Stopping is what triggers the save; the wait polls the main looper until the first
        // callback has been recorded.
        controller.pause().stop();
        TestPdfs.idleMainLooperUntil(() -> !activity.saves.isEmpty());
        // PDFBox reads the very file the intent named, which shows that the save wrote in place.
        try (PDDocument saved = PDDocument.load(new File(intent.getData().getPath()))) {
            assertEquals("Grace", saved.getDocumentCatalog().getAcroForm().getField("name").getValueAsString());
        }
        // Nothing changed since: the next stop has nothing to save.
        controller.restart().resume().pause().stop();
        // The second stop must produce exactly one more callback; the list then holds "saved"
        // followed by "cancelled".
        TestPdfs.idleMainLooperUntil(() -> activity.saves.size() == 2);
        assertEquals(Arrays.asList("saved", "cancelled"), activity.saves);
    }

    @Test
    public void theOpenedDocumentAndTheShownViewAreKeptOverRecreation() throws Exception {
        ActivityController<PdfActivity> controller = Robolectric.buildActivity(PdfActivity.class, intent()).setup();
        PdfDocument document = PdfActivityMenuTest.fragment(controller.get()).getDocument();
        // The grid is shown before recreation so the test can check that the shown view is
        // restored too.
        controller.get().toggleView(PSPDFKitViews.Type.VIEW_THUMBNAIL_GRID);

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame, not assertEquals: the recreated activity must hold the same document object
        // rather than reload the file.
        assertSame(document, PdfActivityMenuTest.fragment(controller.get()).getDocument());
        assertTrue(PdfActivityMenuTest.findGrid(controller.get()).isShown());
    }

    /** The page grid, shown, with its document editor's bar. */
    static ThumbnailGridRecyclerView showGrid(PdfActivity activity) {
        activity.toggleView(PSPDFKitViews.Type.VIEW_THUMBNAIL_GRID);
        // Lets the work posted by the toggle run, so the grid is laid out before its children are
        // used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return PdfActivityMenuTest.findGrid(activity);
    }

    @Test
    public void thePageEditorSavesTheMovedPagesAndExportsTheSelectedOnes() throws Exception {
        // The widths checked later trace the edits: moving the first page after the second turns
        // page widths 100, 150, 200 into 150, 100, 200, and exporting the first and last of those
        // gives 150, 200.
        File file = DocumentEditorTest.pagesPdf(folder.newFile("pages.pdf"));
        PdfActivity activity = Robolectric.buildActivity(PdfActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        ThumbnailGridRecyclerView grid = showGrid(activity);
        // The licence refuses document editing: Edit is not offered. Past that check, its click
        // gives the grid the editor.
        View edit = activity.findViewById(R.id.pspdf__page_grid_edit);
        assertEquals(View.GONE, edit.getVisibility());
        // performClick runs the click listener even though the view is GONE, which is how the test
        // gets past the licence check.
        edit.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // The first page moved after the second; Done offers Save, which writes the file in place,
        // and the activity shows it again.
        DocumentEditorTest.drag(grid, 0, 1);
        activity.findViewById(R.id.pspdf__page_grid_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 0 of the popup list is Save.
        DocumentEditorTest.popupMenuList().performItemClick(null, 0, 0);
        // After saving, the activity starts itself again on the same file and finishes.
        Intent shown = waitForStartedActivity(activity);
        assertEquals(Uri.fromFile(file), shown.getData());
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList(150, 100, 200), DocumentEditorTest.widths(file));

        // In the shown document, the first and last pages selected and exported to the file the user names.
        activity = Robolectric.buildActivity(PdfActivity.class, shown).setup().get();
        grid = showGrid(activity);
        activity.findViewById(R.id.pspdf__page_grid_edit).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        View export = activity.findViewById(R.id.pspdf__page_grid_export);
        // Export stays disabled until at least one page is selected.
        assertFalse(export.isEnabled());
        DocumentEditorTest.item(grid, 0).performClick();
        DocumentEditorTest.item(grid, 2).performClick();
        assertTrue(export.isEnabled());
        export.performClick();
        Intent chooser = DocumentEditorTest.waitForChooser(activity, 999);
        File exported = new File(folder.getRoot(), "exported.pdf");
        // Stands in for the user naming the export file: the chooser's request gets RESULT_OK with
        // the file's URI.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(exported)));
        // After exporting, the activity opens the exported file.
        assertEquals(Uri.fromFile(exported), waitForStartedActivity(activity).getData());
        assertEquals(Arrays.asList(150, 200), DocumentEditorTest.widths(exported));
    }

    /** The next activity that the activity starts (for its result or not). */
    static Intent waitForStartedActivity(final Activity activity) throws Exception {
        // Peeking leaves the recorded start in place; the get call below consumes it, so a later
        // call waits for the next start.
        DocumentEditorTest.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }
}
