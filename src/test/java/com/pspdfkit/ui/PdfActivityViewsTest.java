/*
 * Tests for the views PdfActivity shows over a document, run on a four-page PDF that viewsPdf
 * builds with PDFBox: page texts, a nested outline, a note and a square, and four named-action
 * links on the first page. launch writes that PDF to the temporary folder and points
 * DocumentDataStore at a file there, so bookmarks are stored per test; forgetDataStorePath resets
 * the path afterwards. The outline, search and settings tests open their views from the menu, and
 * the link test opens them by tapping page coordinates through tapPage. shown() finds an overlay
 * among the activity content's children, and rows() reads the laid-out list rows after idling.
 */
package com.pspdfkit.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.TestPdfs;
import com.pspdfkit.configuration.page.PageLayoutMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.document.datastore.DocumentDataStore;
import com.pspdfkit.framework.BookmarksAndOutlineTest;
import com.pspdfkit.framework.DocumentOutlineView;
import com.pspdfkit.framework.DocumentSearchView;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquareCircle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The views PdfActivity shows over the document from its menu and from the document's named-action links. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-port-mdpi")
public class PdfActivityViewsTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** The named actions of the links on the first page, the quarters of the page from its top left. */
    static final String[] LINK_ACTIONS = {"Outline", "Search", "Print", "SaveAs"};

    /**
     * Four pages 300 x 400 with the texts below; an outline "Contents" (page 1) and "Animals" (page
     * 3) with "Fox" (page 3) and "Dog" (page 4) under it; a note "Remember" on page 2 and a square on
     * page 4; on page 1, links with the named actions of LINK_ACTIONS.
     */
    static byte[] viewsPdf() throws Exception {
        // try-with-resources closes the document only after the bytes have been saved into the
        // stream.
        try (PDDocument document = new PDDocument()) {
            // One text per page, in page order, so the page indices 0 to 3 used in the outline and
            // the assertions follow this list.
            for (String text : Arrays.asList("Contents", "A note", "The quick brown fox jumps", "A brown dog sleeps")) {
                PDPage page = new PDPage(new PDRectangle(300, 400));
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.beginText();
                    content.setFont(PDType1Font.HELVETICA, 12);
                    content.newLineAtOffset(20, 380);
                    content.showText(text);
                    content.endText();
                }
            }
            PDDocumentOutline outline = new PDDocumentOutline();
            document.getDocumentCatalog().setDocumentOutline(outline);
            BookmarksAndOutlineTest.item(outline, "Contents", document.getPage(0));
            // Fox and Dog are nested under Animals, so the outline view starts with two rows and
            // shows four once Animals is opened.
            PDOutlineItem animals = BookmarksAndOutlineTest.item(outline, "Animals", document.getPage(2));
            BookmarksAndOutlineTest.item(animals, "Fox", document.getPage(2));
            BookmarksAndOutlineTest.item(animals, "Dog", document.getPage(3));

            PDAnnotationText note = new PDAnnotationText();
            // PDRectangle takes x, y, width and height: a 24-point square at (20, 300) on page
            // index 1.
            note.setRectangle(new PDRectangle(20, 300, 24, 24));
            note.setContents("Remember");
            document.getPage(1).getAnnotations().add(note);
            PDAnnotationSquareCircle square = new PDAnnotationSquareCircle(PDAnnotationSquareCircle.SUB_TYPE_SQUARE);
            square.setRectangle(new PDRectangle(100, 100, 50, 50));
            document.getPage(3).getAnnotations().add(square);
            List<PDAnnotation> links = new ArrayList<>();
            for (int i = 0; i < LINK_ACTIONS.length; i++) {
                PDAnnotationLink link = new PDAnnotationLink();
                // Each link fills a quarter of the 300 x 400 page. i = 0 gives (0, 200), the top
                // left, for Outline; i = 1 gives (150, 200) for Search; i = 2 gives (0, 0) for
                // Print; i = 3 gives (150, 0) for SaveAs. tapPage hits them at their centres, for
                // example (75, 300) for Outline.
                link.setRectangle(new PDRectangle(150 * (i % 2), 200 * (1 - i / 2), 150, 200));
                // A named action is a dictionary whose /S is Named and whose /N holds the action's
                // name; it is set directly on the link's /A entry.
                COSDictionary action = new COSDictionary();
                action.setName(COSName.S, "Named");
                action.setName(COSName.N, LINK_ACTIONS[i]);
                link.getCOSObject().setItem(COSName.A, action);
                links.add(link);
            }
            // These four links give page 1 four "Link" rows in the annotation list.
            document.getPage(0).getAnnotations().addAll(links);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }

    /** Other tests find the data store in its default place again. */
    @After
    public void forgetDataStorePath() {
        // null puts the data store back at its default path for the tests that follow.
        DocumentDataStore.setDatastorePath(null);
    }

    PdfActivity launch() throws Exception {
        // Bookmarks added during the test go to this file in the temporary folder.
        DocumentDataStore.setDatastorePath(new File(folder.getRoot(), "data.db").getPath());
        // The fixed name means launch can run only once per test.
        File file = TestPdfs.write(folder.newFile("views.pdf"), viewsPdf());
        PdfActivity activity = Robolectric.buildActivity(PdfActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return activity;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T shown(PdfActivity activity, Class<T> type) {
        ViewGroup content = activity.findViewById(R.id.pspdf__activity_content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i))) {
                return (T) content.getChildAt(i);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The texts of the list's rows, laid out. */
    static List<String> rows(ViewGroup list) {
        // Lets the list lay out its rows first; only rows that are currently child views are read,
        // not the whole adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row is either a TextView itself or a layout holding a bookmark title or an
            // annotation-list title; search results are read through the annotation-list title as
            // well.
            rows.add(row instanceof TextView ? ((TextView) row).getText().toString()
                : ((TextView) row.findViewById(row.findViewById(R.id.pspdf__bookmark_list_item_title) != null
                    ? R.id.pspdf__bookmark_list_item_title : R.id.pspdf__annotation_list_item_title)).getText().toString());
        }
        return rows;
    }

    static void click(View view) {
        view.performClick();
        // Lets the click's posted work, such as hiding a view or changing page, run before the
        // next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void outlineViewOpensThePagesOfTheOutlineAnnotationsAndBookmarks() throws Exception {
        PdfActivity activity = launch();
        PdfFragment fragment = PdfActivityMenuTest.fragment(activity);
        Menu menu = PdfActivityMenuTest.menu(activity);
        activity.onOptionsItemSelected(menu.findItem(PdfActivityMenuManager.MENU_OPTION_OUTLINE));
        DocumentOutlineView outline = shown(activity, DocumentOutlineView.class);
        assertEquals(View.VISIBLE, outline.getVisibility());

        // The outline: a branch shows and hides its entries, an entry opens its page.
        RecyclerView outlineList = outline.findViewById(R.id.pspdf__outline_list);
        // The collapsed branch shows as "Animals +"; clicking child 1 opens it.
        assertEquals(Arrays.asList("Contents", "Animals +"), rows(outlineList));
        click(outlineList.getChildAt(1));
        assertEquals(Arrays.asList("Contents", "Animals", "Fox", "Dog"), rows(outlineList));
        // Child 3 is Dog, which points at page index 3, and opening it also hides the outline
        // view.
        click(outlineList.getChildAt(3));
        assertEquals(View.GONE, outline.getVisibility());
        assertEquals(3, fragment.getPageIndex());

        // The annotations by page: a tap opens the annotation's page. The item again hides the view.
        activity.onOptionsItemSelected(menu.findItem(PdfActivityMenuManager.MENU_OPTION_OUTLINE));
        // The view was hidden by the navigation above, so selecting the item shows it again.
        click(outline.findViewById(R.id.pspdf__outline_tab_annotations));
        ListView annotationList = outline.findViewById(R.id.pspdf__outline_annotation_list);
        // Rows are grouped under a header per page, and only pages with annotations get one, so
        // page 3 has no header. Row 6 is Remember, on page index 1.
        assertEquals(Arrays.asList("Page 1", "Link", "Link", "Link", "Link", "Page 2", "Remember", "Page 4", "Square"), rows(annotationList));
        annotationList.performItemClick(annotationList.getChildAt(6), 6, 6);
        assertEquals(View.GONE, outline.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, fragment.getPageIndex());

        // Bookmarks: added for the current page and kept for the document; a tap opens the page;
        // while editing, a drag moves one and a swipe deletes one.
        activity.onOptionsItemSelected(menu.findItem(PdfActivityMenuManager.MENU_OPTION_OUTLINE));
        click(outline.findViewById(R.id.pspdf__outline_tab_bookmarks));
        // The current page is index 1 after the annotation tap, so this adds "Page 2".
        click(outline.findViewById(R.id.pspdf__outline_bookmark_add));
        activity.onBackPressed();
        assertEquals(View.GONE, outline.getVisibility());
        // Moving to page index 3 lets the second add create "Page 4".
        fragment.setPageIndex(3, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        activity.onOptionsItemSelected(menu.findItem(PdfActivityMenuManager.MENU_OPTION_OUTLINE));
        click(outline.findViewById(R.id.pspdf__outline_bookmark_add));
        RecyclerView bookmarkList = outline.findViewById(R.id.pspdf__outline_bookmark_list);
        assertEquals(Arrays.asList("Page 2", "Page 4"), rows(bookmarkList));
        click(outline.findViewById(R.id.pspdf__outline_bookmark_edit));
        View first = bookmarkList.getChildAt(0);
        long downTime = SystemClock.uptimeMillis();
        BookmarksAndOutlineTest.touch(bookmarkList, downTime, MotionEvent.ACTION_DOWN, 100, first.getTop() + 10);
        // Holding for 600 ms, longer than the platform's default long-press timeout, starts the
        // drag before any move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        for (int i = 1; i <= 10; i++) {
            // Ten steps move the finger 1.5 row heights down from 10 pixels inside the first row,
            // which drops it below the second.
            BookmarksAndOutlineTest.touch(bookmarkList, downTime, MotionEvent.ACTION_MOVE, 100, first.getTop() + 10 + first.getHeight() * 1.5f * i / 10);
        }
        BookmarksAndOutlineTest.touch(bookmarkList, downTime, MotionEvent.ACTION_UP, 100, first.getTop() + 10 + first.getHeight() * 1.5f);
        assertEquals(Arrays.asList("Page 4", "Page 2"), rows(bookmarkList));
        // After the move, row 1 is "Page 2"; the swipe deletes it.
        BookmarksAndOutlineTest.swipeLeft(bookmarkList, bookmarkList.getChildAt(1));
        click(outline.findViewById(R.id.pspdf__outline_bookmark_edit));
        // The data store keeps zero-based page indices, so the remaining "Page 4" is stored as 3.
        assertEquals(Arrays.asList(3), DocumentDataStore.getInstance().getDataForDocument(fragment.getDocument()).getIntList("PSPDFKit.bookmarks"));
        click(bookmarkList.getChildAt(0));
        assertEquals(View.GONE, outline.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(3, fragment.getPageIndex());
    }

    @Test
    public void searchListsTheMatchesOfThePagesText() throws Exception {
        PdfActivity activity = launch();
        Menu menu = PdfActivityMenuTest.menu(activity);
        activity.onOptionsItemSelected(menu.findItem(PdfActivityMenuManager.MENU_OPTION_SEARCH));
        shadowOf(Looper.getMainLooper()).idle();
        final DocumentSearchView search = shown(activity, DocumentSearchView.class);
        assertEquals(View.VISIBLE, search.getVisibility());

        // Each match, with the text around it and its page; a tap opens the page.
        EditText field = search.findViewById(R.id.pspdf__search_edit_text);
        final ListView results = search.findViewById(R.id.pspdf__search_list_view);
        // Upper-case "BROWN" finds the lower-case "brown" on pages 3 and 4. Search runs
        // asynchronously, so the test waits for the adapter to hold 2 results.
        field.setText("BROWN");
        TestPdfs.idleMainLooperUntil(() -> results.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("The quick brown fox jumps", "A brown dog sleeps"), rows(results));
        // The info text uses one-based page numbers, while the fragment below reports zero-based
        // index 3.
        assertEquals("Page 4", ((TextView) results.getChildAt(1).findViewById(R.id.pspdf__annotation_list_item_info)).getText().toString());
        results.performItemClick(results.getChildAt(1), 1, 1);
        assertEquals(View.GONE, search.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(3, PdfActivityMenuTest.fragment(activity).getPageIndex());

        // An empty field lists nothing; the item again hides the view.
        activity.onOptionsItemSelected(menu.findItem(PdfActivityMenuManager.MENU_OPTION_SEARCH));
        field.setText("");
        // An empty field leaves the result list with no rows.
        assertEquals(Arrays.asList(), rows(results));
        activity.onOptionsItemSelected(menu.findItem(PdfActivityMenuManager.MENU_OPTION_SEARCH));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, search.getVisibility());
    }

    @Test
    public void settingsSetThePageScrollDirectionAndLayoutOfTheShownDocument() throws Exception {
        PdfActivity activity = launch();
        // Starting on page index 2 lets the test check that the settings changes keep the page.
        PdfActivityMenuTest.fragment(activity).setPageIndex(2, false);
        Menu menu = PdfActivityMenuTest.menu(activity);
        activity.onOptionsItemSelected(menu.findItem(PdfActivityMenuManager.MENU_OPTION_SETTINGS));
        // The activity's settings popup is found as the application's latest PopupWindow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        // Each choice shows the document again with it, on the same page.
        click(popup.getContentView().findViewById(R.id.pspdf__settings_scroll_vertical));
        click(popup.getContentView().findViewById(R.id.pspdf__settings_layout_double));
        PdfFragment fragment = PdfActivityMenuTest.fragment(activity);
        assertEquals(PageScrollDirection.VERTICAL, fragment.getConfiguration().getScrollDirection());
        assertEquals(PageLayoutMode.DOUBLE, fragment.getConfiguration().getLayoutMode());
        // The fragment must still be visible after being shown again with the new settings.
        assertTrue(fragment.isVisible());
        assertEquals(2, fragment.getPageIndex());

        // The item again hides the popup.
        activity.onOptionsItemSelected(menu.findItem(PdfActivityMenuManager.MENU_OPTION_SETTINGS));
        assertFalse(popup.isShowing());
    }

    /** A tap on the activity's window at the point (PDF coordinates) of the first page. */
    static void tapPage(PdfActivity activity, float x, float y) {
        PdfFragment fragment = PdfActivityMenuTest.fragment(activity);
        Matrix matrix = new Matrix();
        // Only page 0's transformation is used, so x and y must lie on the first page; it maps PDF
        // points to coordinates in the fragment's view, which the view's window location then
        // offsets.
        fragment.getPageToViewTransformation(0, matrix);
        float[] point = {x, y};
        matrix.mapPoints(point);
        int[] location = new int[2];
        fragment.getView().getLocationInWindow(location);
        PdfActivityMenuTest.tap(activity, location[0] + point[0], location[1] + point[1]);
    }

    @Test
    public void linksRunTheirNamedActions() throws Exception {
        PdfActivity activity = launch();
        // Outline and search show their views; Back hides them.
        tapPage(activity, 75, 300);
        assertEquals(View.VISIBLE, shown(activity, DocumentOutlineView.class).getVisibility());
        activity.onBackPressed();
        tapPage(activity, 225, 300);
        assertEquals(View.VISIBLE, shown(activity, DocumentSearchView.class).getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, shown(activity, DocumentSearchView.class).getVisibility());

        // Print hands the document to the system's print manager (which this device lacks).
        tapPage(activity, 75, 100);
        assertEquals("Feature android.software.print not available", ShadowLog.getLogsForTag("PrintManager").get(0).msg);

        // Save as asks for a file the user names, then writes a copy of the document to it.
        tapPage(activity, 225, 100);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, chooser.getAction());
        Uri destination = Uri.parse("content://documents/copy.pdf");
        File copy = folder.newFile("copy.pdf");
        // Registering the stream sends what the activity writes to this content URI into the
        // temporary file.
        shadowOf(activity.getContentResolver()).registerOutputStream(destination, new FileOutputStream(copy));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(destination));
        // The copy is read only after the latest dialog is no longer showing.
        TestPdfs.idleMainLooperUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        try (PDDocument saved = PDDocument.load(copy)) {
            assertEquals(4, saved.getNumberOfPages());
        }
    }
}
