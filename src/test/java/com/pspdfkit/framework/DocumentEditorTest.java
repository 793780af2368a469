/*
 * Robolectric tests with native graphics that exercise the editor's page grid and how its listener
 * writes files. Test PDFs are built with PDFBox: three pages 100, 150 and 200 points wide, filled
 * red, green and blue, so a page's width or the centre pixel of its thumbnail identifies it after
 * pages are moved. The tests cover thumbnail rendering, badges, taps, selection mode, a long-press
 * drag, badges after scrolling a 60-page grid, and DefaultDocumentEditorListener saving in place,
 * saving as and exporting. Written files are read back with widths(). Asynchronous work is awaited
 * with waitFor, and touches are dispatched with a shared downTime, each followed by 16 ms of
 * looper time.
 */
package com.pspdfkit.framework;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.pspdfkit.TestPdfs;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.views.document.editor.ThumbnailGridRecyclerView;
import com.pspdfkit.listeners.DefaultDocumentEditorListener;
import com.pspdfkit.listeners.OnFileWriteCompleteListener;
import com.pspdfkit.ui.PdfDocumentEditor;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page grid of the document editor, and saving, saving as and exporting its pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-port-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentEditorTest {
    /** The test pages' widths; each page is 100 points high and filled with its colour. */
    static final int[] WIDTHS = {100, 150, 200};
    /**
     * The colours run parallel to WIDTHS by index, so page i is WIDTHS[i] wide and filled with
     * COLORS[i].
     */
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * TemporaryFolder.newFile throws if the name already exists, so this can be called once per
     * test.
     */
    File pdf() throws Exception {
        return pagesPdf(folder.newFile("pages.pdf"));
    }

    /** Writes the test pages to the file. */
    public static File pagesPdf(File file) throws Exception {
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < WIDTHS.length; i++) {
                PDPage page = new PDPage(new PDRectangle(WIDTHS[i], 100));
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    // The red, green and blue components are passed as 0 to 255 integers to set
                    // the fill colour.
                    content.setNonStrokingColor(Color.red(COLORS[i]), Color.green(COLORS[i]), Color.blue(COLORS[i]));
                    // The filled rectangle covers the whole page, so any sampled pixel has the
                    // page's colour.
                    content.addRect(0, 0, WIDTHS[i], 100);
                    content.fill();
                }
            }
            document.save(file);
        }
        return file;
    }

    /** The widths of the file's pages, which tell the test pages apart. */
    public static List<Integer> widths(File file) throws Exception {
        List<Integer> widths = new ArrayList<>();
        try (PDDocument document = PDDocument.load(file)) {
            for (PDPage page : document.getPages()) {
                // The media box width is a float in points; the cast turns 150.0 into 150.
                widths.add((int) page.getMediaBox().getWidth());
            }
        }
        return widths;
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // After the wait the condition is asserted, so a wait that ends without it fails here
        // rather than in a later, less clear assertion.
        TestPdfs.idleMainLooperUntil(condition);
        assertTrue(condition.call());
    }

    static void touch(View view, long downTime, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
        // Unlike the bookmark helper, this one does not draw; it only advances the looper by one
        // frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    static float centerX(View view) {
        // The centre is in the parent's coordinates, the same space the grid's touch events use.
        return view.getLeft() + view.getWidth() / 2f;
    }

    static float centerY(View view) {
        return view.getTop() + view.getHeight() / 2f;
    }

    @Test
    public void gridShowsSelectsAndMovesTheEditorsPages() throws Exception {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final PdfDocument document = PdfDocument.openDocument(activity, Uri.fromFile(pdf()));
        PdfDocumentEditor editor = new PdfDocumentEditor(document);
        final ThumbnailGridRecyclerView grid = new ThumbnailGridRecyclerView(activity);
        final List<Integer> clicked = new ArrayList<>();
        final List<String> selections = new ArrayList<>();
        grid.setDocument(document, new PdfConfiguration.Builder().build(), editor, new ThumbnailGridRecyclerView.OnPageInteractionListener() {
            @Override
            public void onPageSelectionStateChanged() {
                // Each selection change is recorded as the string form of the selected positions,
                // for example "[1]".
                selections.add(grid.selectionManager.selectedPositions.toString());
            }

            @Override
            public void onPageClick(int position) {
                clicked.add(position);
            }

            @Override
            public void onPageLongClick(int position) {
            }
        });
        activity.setContentView(grid, new FrameLayout.LayoutParams(-1, -1));
        shadowOf(Looper.getMainLooper()).idle();
        // There is one adapter item per page of the three-page file.
        assertEquals(3, grid.getAdapter().getItemCount());

        // Each page's thumbnail is rendered (after the 100 ms delay) and faded in over its placeholder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < 3; i++) {
                    // The condition is true only once every one of the three items holds a
                    // rendered FadeInBitmapDrawable.
                    if (!(item(grid, i).getThumbnailDrawable() instanceof FadeInBitmapDrawable)) {
                        return false;
                    }
                }
                return true;
            }
        });
        for (int i = 0; i < 3; i++) {
            assertEquals(COLORS[i], centerPixel(item(grid, i)));
            // Badges are one-based, so the page at position 0 reads "1".
            assertEquals(String.valueOf(i + 1), item(grid, i).defaultBadge.getText().toString());
        }

        // Outside selection mode a tap opens the page; in it, a tap selects and activates it.
        item(grid, 1).performClick();
        // Outside selection mode the tap reaches onPageClick and records no selection change.
        assertEquals(Arrays.asList(1), clicked);
        grid.selectionManager.setSelectionMode(true);
        item(grid, 1).performClick();
        // A single entry shows that entering selection mode records nothing; only the tap does.
        assertEquals(Arrays.asList("[1]"), selections);
        assertEquals(new HashSet<>(Arrays.asList(1)), grid.selectionManager.selectedPositions);
        assertTrue(item(grid, 1).isActivated());
        // Page 0 is not selected, yet its selection badge is visible while the grid is in
        // selection mode.
        assertEquals(View.VISIBLE, item(grid, 0).selectionBadge.getVisibility());
        grid.selectionManager.setSelectionMode(false);
        // Leaving selection mode clears the selection and deactivates the page.
        assertTrue(grid.selectionManager.selectedPositions.isEmpty());
        assertFalse(item(grid, 1).isActivated());

        // A long press on the first page drags it over the second: the editor moves it there.
        drag(grid, 0, 1);
        // After the drag, the editor holds the 150-wide page first and the 100-wide page second.
        assertEquals(150, (int) editor.nativeEditor.getRotatedPageSize(0).width);
        assertEquals(100, (int) editor.nativeEditor.getRotatedPageSize(1).width);
        // The grid binds its pages again and renders them as the editor now holds them.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll advances the looper by 20 ms so rebinding and rendering can progress.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return centerPixel(item(grid, 0)) == Color.GREEN && centerPixel(item(grid, 1)) == Color.RED;
            }
        });
    }

    @Test
    public void selectionModeReachesEveryShownPageAfterScrolling() throws Exception {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        File file = folder.newFile("many.pdf");
        try (PDDocument many = new PDDocument()) {
            for (int i = 0; i < 60; i++) {
                many.addPage(new PDPage(new PDRectangle(100, 100)));
            }
            many.save(file);
        }
        ThumbnailGridRecyclerView grid = new ThumbnailGridRecyclerView(activity);
        // The grid is given no editor and no listener; this test only looks at selection badges.
        grid.setDocument(PdfDocument.openDocument(activity, Uri.fromFile(file)), new PdfConfiguration.Builder().build(), null, null);
        activity.setContentView(grid, new FrameLayout.LayoutParams(-1, -1));
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolling rebinds holders to other pages; the selection manager still knows their old places.
        for (int i = 0; i < 20; i++) {
            // Twenty scrolls of 200 px ask for up to 4000 px, far enough that holders are recycled
            // for other pages.
            grid.scrollBy(0, 200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        grid.selectionManager.setSelectionMode(true);
        // Every attached child is checked, so a holder rebound while scrolling must also show its
        // badge.
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertEquals(View.VISIBLE, ((ThumbnailItemView) grid.getChildAt(i)).selectionBadge.getVisibility());
        }
    }

    /** A long press on the grid's page, and a drag of it a little past the other page. */
    public static void drag(RecyclerView grid, int from, int to) {
        View first = item(grid, from);
        View second = item(grid, to);
        float x = centerX(first);
        float y = centerY(first);
        long downTime = SystemClock.uptimeMillis();
        touch(grid, downTime, MotionEvent.ACTION_DOWN, x, y);
        // Holding for twice the long-press timeout lets the long press fire before any movement.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ViewConfiguration.getLongPressTimeout()));
        // Moving 1.2 times the distance between centres carries the finger past the target; with
        // centres 90 px apart, dx is 108.
        float dx = (centerX(second) - x) * 1.2f;
        for (int i = 1; i <= 10; i++) {
            touch(grid, downTime, MotionEvent.ACTION_MOVE, x + dx * i / 10, y);
        }
        touch(grid, downTime, MotionEvent.ACTION_UP, x + dx, y);
        // Half a second lets the drop finish and the editor's move run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The centre pixel of the item's rendered thumbnail, 0 while there is none. */
    static int centerPixel(ThumbnailItemView item) {
        if (!(item.getThumbnailDrawable() instanceof FadeInBitmapDrawable)) {
            // Zero is transparent black, which never equals the opaque page colours, so a missing
            // thumbnail simply fails a colour check.
            return 0;
        }
        android.graphics.Bitmap bitmap = ((FadeInBitmapDrawable) item.getThumbnailDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    public static ThumbnailItemView item(RecyclerView grid, int position) {
        // The position must be laid out; otherwise the holder lookup returns null and this throws.
        return (ThumbnailItemView) grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void doneSavesTheEditedPagesInPlace() throws Exception {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        File file = pdf();
        PdfDocument document = PdfDocument.openDocument(activity, Uri.fromFile(file));
        PdfDocumentEditor editor = new PdfDocumentEditor(document);
        // Moving page 2 to the front turns widths [100, 150, 200] into [200, 100, 150].
        editor.movePage(2, 0);
        final List<Uri> written = new ArrayList<>();
        // With false, done does not offer a menu; the anchor view is never attached, and the
        // result is reported to the write listener.
        new DefaultDocumentEditorListener().onDone(activity, editor, new View(activity), false, new OnFileWriteCompleteListener() {
            @Override
            public void onFileWriteComplete(Uri uri) {
                written.add(uri);
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !written.isEmpty();
            }
        });
        // The edited pages are written back to the same URI the document was opened from.
        assertEquals(Uri.fromFile(file), written.get(0));
        assertEquals(Arrays.asList(200, 100, 150), widths(file));
    }

    @Test
    public void saveAsAndExportWriteToTheChosenFile() throws Exception {
        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PdfDocument document = PdfDocument.openDocument(activity, Uri.fromFile(pdf()));
        PdfDocumentEditor editor = new PdfDocumentEditor(document);
        // Moving page 0 to the end turns widths [100, 150, 200] into [150, 200, 100].
        editor.movePage(0, 2);
        final List<Uri> written = new ArrayList<>();
        OnFileWriteCompleteListener listener = new OnFileWriteCompleteListener() {
            @Override
            public void onFileWriteComplete(Uri uri) {
                written.add(uri);
            }
        };
        DefaultDocumentEditorListener editorListener = new DefaultDocumentEditorListener();

        // With storage access, done offers Save and Save As; Save As asks where to write (998).
        View anchor = new View(activity);
        activity.setContentView(anchor);
        editorListener.onDone(activity, editor, anchor, true, listener);
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = popupMenuList();
        assertEquals(2, menu.getAdapter().getCount());
        // Position 1 is the second of the two menu entries, Save As.
        menu.performItemClick(null, 1, 0);
        Intent chooser = waitForChooser(activity, 998);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, chooser.getAction());
        assertEquals("application/pdf", chooser.getType());
        File saveAs = new File(folder.getRoot(), "saved.pdf");
        // The chosen URI is passed back as if the user had picked saved.pdf under request code
        // 998.
        editorListener.onFileChooserResult(activity, Uri.fromFile(saveAs), 998, listener);
        waitForWritten(written, 1);
        assertEquals(Uri.fromFile(saveAs), written.get(0));
        assertEquals(Arrays.asList(150, 200, 100), widths(saveAs));

        // Export writes only the selected pages; an existing file is replaced once confirmed.
        editorListener.onExportPages(activity, editor, new HashSet<>(Arrays.asList(0, 2)), listener);
        waitForChooser(activity, 999);
        // The export target is the file Save As just wrote, so a replace dialog appears before
        // anything is written.
        editorListener.onFileChooserResult(activity, Uri.fromFile(saveAs), 999, listener);
        AlertDialog replace = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(replace.isShowing());
        replace.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForWritten(written, 2);
        assertEquals(Arrays.asList(150, 100), widths(saveAs));
    }

    /** The list of the popup menu that is showing. */
    public static ListView popupMenuList() {
        // Each name is the root of one attached window, and the popup menu has its own window.
        String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        // The newest window first: the activity's own may hold lists too.
        for (int i = names.length - 1; i >= 0; i--) {
            ListView list = findList(WindowManagerGlobal.getInstance().getRootView(names[i]));
            if (list != null) {
                return list;
            }
        }
        throw new AssertionError("No popup menu is showing.");
    }

    /**
     * The search is depth-first and returns the first ListView it meets, or null when the tree has
     * none.
     */
    static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    public static Intent waitForChooser(final Activity activity, final int requestCode) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Peeking leaves the started intent in place, so the wait does not use it up.
                return shadowOf(activity).peekNextStartedActivityForResult() != null;
            }
        });
        // Taking the intent removes it, so a later wait only sees activities started afterwards.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    static void waitForWritten(final List<Uri> written, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count must match exactly, so an extra write would also keep the wait from
                // succeeding.
                return written.size() == count;
            }
        });
    }
}
