/*
 * Robolectric tests that drive a bookmark list and an outline tree inside a simulated activity.
 * The bookmark test wires a BookmarkAdapter, a SwipeCallback attached through an ItemTouchHelper,
 * and an AnimationGapDecoration that is handed the same callback. Every listener callback is
 * recorded as a short string in one shared events list, and the test asserts on that list after
 * clicks, reorder mode and swipes built from touch, frame and swipeLeft. The outline test writes a
 * PDF with a nested outline using PDFBox and opens it. It flattens the outline depth-first into an
 * OutlineAdapter, then checks both the adapter's items and the rows the list actually lays out. A
 * swipe only moves rows when the main looper is advanced and the list is drawn, so every synthetic
 * touch is followed by a frame.
 */
package com.pspdfkit.framework;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pspdfkit.bookmarks.Bookmark;
import com.pspdfkit.document.OutlineElement;
import com.pspdfkit.document.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bookmark list (open, reorder, swipe away) and the outline tree (expand, collapse). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-port-mdpi")
public class BookmarksAndOutlineTest {
    /**
     * Each test gets a fresh directory for the generated PDF, and JUnit deletes it after the test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * All events of one gesture must carry the downTime of their ACTION_DOWN so the touch helper
     * sees one stroke; each event's own time is the current uptime.
     */
    public static void touch(View view, long downTime, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
        // Without this frame the helper would never react to the event, because it moves rows only
        // while the list draws.
        frame(view);
    }

    /** A frame, drawn: the swipe helper moves the rows as it draws. */
    public static void frame(View view) {
        // This advances the paused main looper by 16 ms, about one 60 Hz frame, so posted
        // animation and layout callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        // The throwaway bitmap matches the view's size, so the view must already be laid out;
        // Bitmap.createBitmap rejects a zero width or height.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Swipes the row of the list to the left, most of the list's width. */
    public static void swipeLeft(RecyclerView list, View row) {
        // The row's top is relative to the list, so this is the row's vertical centre in the
        // list's coordinates.
        float y = row.getTop() + row.getHeight() / 2f;
        // The gesture starts 10 px inside the right edge, which is 350 on the 360 px wide list
        // this configuration gives at mdpi.
        float x = list.getWidth() - 10;
        long downTime = SystemClock.uptimeMillis();
        touch(list, downTime, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            // The finger moves in ten equal steps; on a 360 px list each step is 28.8 px, and the
            // finger ends at 350 - 288 = 62.
            touch(list, downTime, MotionEvent.ACTION_MOVE, x - (list.getWidth() * 0.8f) * i / 10, y);
        }
        // The finger lifts at the same point the last move reached, so the release adds no extra
        // distance.
        touch(list, downTime, MotionEvent.ACTION_UP, x - list.getWidth() * 0.8f, y);
        // Forty frames give 640 ms of looper time, enough for the row to finish sliding out or
        // back and for the delete callback to run.
        for (int i = 0; i < 40; i++) {
            frame(list);
        }
    }

    @Test
    public void bookmarksOpenReorderAndSwipeAway() {
        // setup() takes the activity through create, start and resume, so it has a window in which
        // the list can be laid out.
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final List<String> events = new ArrayList<>();
        // A one-element array lets the anonymous listener read a value the test changes later,
        // since captured locals must be effectively final.
        final boolean[] deleteAllowed = {true};
        BookmarkAdapter adapter = new BookmarkAdapter(activity, new BookmarkAdapter.BookmarkListener() {
            @Override
            public void onBookmarkClick(Bookmark bookmark, int position) {
                events.add("open " + bookmark.getPageIndex());
            }

            @Override
            public void onBookmarkMoved(Bookmark bookmark, int position) {
                // Each move is recorded as the bookmark's page index, then "@", then its new
                // position.
                events.add(bookmark.getPageIndex() + "@" + position);
            }

            @Override
            public boolean onBookmarkDelete(Bookmark bookmark) {
                events.add("delete " + bookmark.getPageIndex());
                // The returned flag decides whether the swiped row is removed or slides back.
                return deleteAllowed[0];
            }
        });
        // A mutable ArrayList is needed because the adapter moves and removes entries in place.
        // Page indices are zero-based and are shown one higher.
        adapter.bookmarks = new ArrayList<>(Arrays.asList(new Bookmark("Intro", 0), new Bookmark(null, 4), new Bookmark("End", 9)));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        SwipeCallback swipeCallback = new SwipeCallback(adapter);
        // The swipe is switched on, and both the callback and the decoration get a Paint for what
        // they draw during a swipe.
        swipeCallback.swipeEnabled = true;
        swipeCallback.background = new Paint();
        new ItemTouchHelper(swipeCallback).attachToRecyclerView(list);
        AnimationGapDecoration gap = new AnimationGapDecoration(swipeCallback);
        gap.gapPaint = new Paint();
        list.addItemDecoration(gap);
        // The -1 values are MATCH_PARENT, so the list fills the 360 by 640 window.
        activity.setContentView(list, new FrameLayout.LayoutParams(-1, -1));
        // Idling runs the pending layout, so view holders exist before they are looked up by
        // position.
        shadowOf(Looper.getMainLooper()).idle();

        // A named bookmark shows its name over its page; an unnamed one only its page.
        BookmarkAdapter.BookmarkViewHolder unnamed = (BookmarkAdapter.BookmarkViewHolder) list.findViewHolderForAdapterPosition(1);
        // The unnamed bookmark has page index 4, so its title is the page label "Page 5" and no
        // subtitle is shown.
        assertEquals("Page 5", unnamed.titleView.getText().toString());
        assertEquals(View.GONE, unnamed.subtitleView.getVisibility());
        BookmarkAdapter.BookmarkViewHolder named = (BookmarkAdapter.BookmarkViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("Intro", named.titleView.getText().toString());
        assertEquals("Page 1", named.subtitleView.getText().toString());

        // Child 2 is the third laid-out row, "End" on page index 9, which gives the event "open
        // 9".
        list.getChildAt(2).performClick();
        assertEquals(Arrays.asList("open 9"), events);

        // Moves are told once reordering ends, as the whole new order.
        events.clear();
        adapter.setReorderMode(true);
        // Switching mode rebinds the rows, and the drag handle is only visible after that pass has
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, ((BookmarkAdapter.BookmarkViewHolder) list.findViewHolderForAdapterPosition(0)).dragHandle.getVisibility());
        // Moving position 0 to 2 turns page order [0, 4, 9] into [4, 9, 0], which the three move
        // events reproduce position by position.
        adapter.moveItem(0, 2);
        assertTrue(events.isEmpty());
        adapter.setReorderMode(false);
        assertEquals(Arrays.asList("4@0", "9@1", "0@2"), events);

        // Swiping the middle row to the left deletes it.
        events.clear();
        // After the reorder the middle row is page 9, so removing it leaves pages [4, 0].
        swipeLeft(list, list.getChildAt(1));
        // (The order, told already, is told again before the delete.)
        assertEquals("delete 9", events.get(events.size() - 1));
        assertEquals(2, adapter.bookmarks.size());
        assertEquals(4, adapter.bookmarks.get(0).getPageIndex());
        assertEquals(0, adapter.bookmarks.get(1).getPageIndex());

        // A delete the listener refuses brings the row back.
        deleteAllowed[0] = false;
        // Child 0 is now page 4; the listener refuses, so the list stays at two entries.
        swipeLeft(list, list.getChildAt(0));
        assertEquals("delete 4", events.get(events.size() - 1));
        assertEquals(2, adapter.bookmarks.size());
        // A translation of zero means the refused row has fully slid back into place.
        assertEquals(0f, list.findViewHolderForAdapterPosition(0).itemView.getTranslationX(), 0f);
    }

    /** A tree adapter as an outline list would be: one text row per shown entry. */
    static final class OutlineAdapter extends TreeAdapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
            // TextView.
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        /** An entry with hidden descendants is marked with a plus. */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(((OutlineElement) getItem(position)).getTitle() + (getItem(position).isExpandable() ? " +" : ""));
        }

        /** The rows the list shows. */
        static List<String> shown(RecyclerView list) {
            // Idling 100 ms lets the list relayout after adapter changes. Only laid-out children
            // are read, and all five rows fit on screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                rows.add(((TextView) list.getChildAt(i)).getText().toString());
            }
            return rows;
        }

        /**
         * Unlike shown, this reads the adapter's current items directly and needs no layout.
         */
        List<String> titles() {
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < getItemCount(); i++) {
                titles.add(((OutlineElement) getItem(i)).getTitle());
            }
            return titles;
        }
    }

    /**
     * Each entry is appended after its existing siblings, so the call order sets sibling order.
     * The entry is returned so children can be added under it.
     */
    public static PDOutlineItem item(PDOutlineNode parent, String title, PDPage page) {
        PDOutlineItem item = new PDOutlineItem();
        item.setTitle(title);
        PDPageFitDestination destination = new PDPageFitDestination();
        destination.setPage(page);
        item.setDestination(destination);
        parent.addLast(item);
        return item;
    }

    /**
     * The walk is pre-order and depth-first: each element comes before its children, giving 1,
     * 1.1, 1.2, 1.2.1, 2 for the test tree.
     */
    static void addTree(List<OutlineElement> flat, List<OutlineElement> elements) {
        for (OutlineElement element : elements) {
            flat.add(element);
            addTree(flat, element.getChildren());
        }
    }

    @Test
    public void outlineTreeExpandsAndCollapses() throws Exception {
        File file = folder.newFile("outline.pdf");
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < 4; i++) {
                document.addPage(new PDPage());
            }
            PDDocumentOutline outline = new PDDocumentOutline();
            document.getDocumentCatalog().setDocumentOutline(outline);
            PDOutlineItem one = item(outline, "1", document.getPage(0));
            item(one, "1.1", document.getPage(1));
            PDOutlineItem twelve = item(one, "1.2", document.getPage(2));
            // Entries 1.2 and 1.2.1 both point to the third page, index 2.
            item(twelve, "1.2.1", document.getPage(2));
            item(outline, "2", document.getPage(3));
            document.save(file);
        }
        PdfDocument document = PdfDocument.openDocument(RuntimeEnvironment.getApplication(), Uri.fromFile(file));
        // The opened document's outline must keep the nesting and page targets written above: two
        // roots, 1.2 on index 2, and 2 on index 3.
        List<OutlineElement> outline = document.getInternal().outline;
        assertEquals(2, outline.size());
        assertEquals(2, outline.get(0).getChildren().get(1).getPageIndex());
        assertEquals(3, outline.get(1).getPageIndex());

        OutlineAdapter adapter = new OutlineAdapter();
        List<OutlineElement> flat = new ArrayList<>();
        addTree(flat, outline);
        adapter.addItems(flat);
        assertEquals(Arrays.asList("1", "1.1", "1.2", "1.2.1", "2"), adapter.titles());
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        // With no item animator, adapter changes are applied at once and shown() sees the final
        // rows.
        list.setItemAnimator(null);
        list.setAdapter(adapter);
        // Attaching the list to a resumed activity gives it a window to measure and lay out in.
        Robolectric.buildActivity(AppCompatActivity.class).setup().get().setContentView(list);

        // The adapter's names are reversed: expand hides an entry's descendants, collapse shows them.
        adapter.expand(2);
        assertEquals(Arrays.asList("1", "1.1", "1.2", "2"), adapter.titles());
        // Position 0 is entry 1; its children 1.1 and 1.2 go, and 1.2.1 is already hidden.
        adapter.expand(0);
        assertEquals(Arrays.asList("1", "2"), adapter.titles());
        assertEquals(Arrays.asList("1 +", "2"), OutlineAdapter.shown(list));
        // Showing 1's children again brings back 1.1 and 1.2, but 1.2 keeps its own child hidden
        // and is marked with a plus.
        adapter.collapse(0);
        assertEquals(Arrays.asList("1", "1.1", "1.2 +", "2"), OutlineAdapter.shown(list));

        // Showing everything reports what was hidden; with re-expanding the list is as before.
        assertEquals(Arrays.asList(2), adapter.collapseAll(true));
        assertEquals(Arrays.asList("1", "1.1", "1.2 +", "2"), OutlineAdapter.shown(list));
        // With false, nothing is hidden again, so all five entries are shown.
        adapter.collapseAll(false);
        assertEquals(Arrays.asList("1", "1.1", "1.2", "1.2.1", "2"), OutlineAdapter.shown(list));
        // Position 0 is given as hidden, which removes all four of entry 1's descendants.
        adapter.setExpandedPositions(Arrays.asList(0), true);
        assertEquals(Arrays.asList("1", "2"), adapter.titles());
        // Nothing under 1.2 was hidden separately, so showing 1's descendants brings back all
        // four, including 1.2.1.
        adapter.collapse(0);
        assertEquals(Arrays.asList("1", "1.1", "1.2", "1.2.1", "2"), adapter.titles());
    }
}
