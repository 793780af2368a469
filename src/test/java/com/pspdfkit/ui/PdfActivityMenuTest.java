/*
 * Tests for the PDF activity's toolbar menu, built through TestActivity, whose configuration comes
 * from a static field that launch sets before building it. TestActivity records each toggled view
 * and each settings anchor in calls, and it shows no settings popup, so the tests can check what a
 * menu item did. menu() forces the options menu to be rebuilt and reads it from the toolbar, and
 * ids() turns it into its item ids in order. The first test checks which items a modular-search
 * configuration gives and what they do; the second checks items left out or disabled by the
 * configuration and the document. The static helpers fragment, tap, menu and findGrid are also
 * used by the other PdfActivity tests.
 */
package com.pspdfkit.ui;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.pspdfkit.R;
import com.pspdfkit.TestPdfs;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.framework.ShareAndPrintTest;
import com.pspdfkit.framework.views.document.editor.ThumbnailGridRecyclerView;
import com.pspdfkit.ui.toolbar.ToolbarCoordinatorLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The PDF activity's toolbar menu, as the configuration allows, and what its items do. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PdfActivityMenuTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** A PDF activity with the test's configuration that records the views it toggles and the settings anchor. */
    public static class TestActivity extends PdfActivity {
        /**
         * Static because Robolectric builds the activity through its no-argument constructor, so
         * the configuration cannot be passed in; launch sets it before every build, and it keeps
         * its value after a test ends.
         */
        static PdfActivityConfiguration configuration;
        /**
         * Entries in call order: a view type's name, or "settings at " followed by the anchor's
         * class name.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        protected PdfActivityConfiguration getActivityConfiguration() {
            // Returns whatever launch set last.
            return configuration;
        }

        @Override
        public void toggleView(Type type) {
            // Recorded before delegating, so the view is still toggled as usual.
            calls.add(type.name());
            super.toggleView(type);
        }

        @Override
        public void showSettingsPopupWindow(View anchor) {
            // Super is not called, so no popup is shown; only the anchor's simple class name is
            // recorded.
            calls.add("settings at " + anchor.getClass().getSimpleName());
        }
    }

    TestActivity launch(PdfActivityConfiguration.Builder configuration) throws Exception {
        ShareAndPrintTest.forgetFileProviderFolders();
        TestActivity.configuration = configuration.build();
        // newFile() with no name makes a fresh, uniquely named file, so launch can run several
        // times in one test, as the second test does.
        File file = TestPdfs.write(folder.newFile(), TestPdfs.formPdf());
        return Robolectric.buildActivity(TestActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
    }

    static Menu menu(PdfActivity activity) {
        // Invalidating and then idling makes the menu be built again for the current configuration
        // and document before it is read.
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        ToolbarCoordinatorLayout coordinator = activity.findViewById(R.id.pspdf__toolbar_coordinator);
        // The menu is read from the Toolbar that is the coordinator's first child.
        return ((Toolbar) coordinator.getChildAt(0)).getMenu();
    }

    static List<Integer> ids(Menu menu) {
        List<Integer> ids = new ArrayList<>();
        // Ids are collected in menu order, so the assertions check the order of the items as well
        // as which ones are present.
        for (int i = 0; i < menu.size(); i++) {
            ids.add(menu.getItem(i).getItemId());
        }
        return ids;
    }

    @Test
    public void menuItemsFollowTheConfigurationAndDoTheirActions() throws Exception {
        TestActivity activity = launch(new PdfActivityConfiguration.Builder(new PdfConfiguration.Builder().build())
            .searchType(PdfActivityConfiguration.SEARCH_MODULAR));
        Menu menu = menu(activity);
        // No annotations item: the licence refuses annotation editing.
        assertEquals(Arrays.asList(PdfActivityMenuManager.MENU_OPTION_OUTLINE, PdfActivityMenuManager.MENU_OPTION_SEARCH,
            PdfActivityMenuManager.MENU_OPTION_SETTINGS, PdfActivityMenuManager.MENU_OPTION_SHARE,
            PdfActivityMenuManager.MENU_OPTION_THUMBNAIL_GRID), ids(menu));
        // With this configuration, every item that is present must be enabled and have an icon.
        for (int i = 0; i < menu.size(); i++) {
            assertTrue(menu.getItem(i).isEnabled());
            assertNotNull(menu.getItem(i).getIcon());
        }

        // The page grid item shows the grid over the pages, the next selection hides it; a tap on
        // a page's thumbnail shows that page and hides the grid.
        MenuItem grid = menu.findItem(PdfActivityMenuManager.MENU_OPTION_THUMBNAIL_GRID);
        // true means the activity handled the item.
        assertTrue(activity.onOptionsItemSelected(grid));
        ThumbnailGridRecyclerView gridView = findGrid(activity);
        assertTrue(gridView.isShown());
        // The second selection hides the grid and the third shows it again; the short idle lets it
        // lay out before a thumbnail is tapped.
        activity.onOptionsItemSelected(grid);
        assertFalse(gridView.isShown());
        activity.onOptionsItemSelected(grid);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Child 2 is the third thumbnail, so the fragment ends up on page index 2, which is
        // zero-based.
        tap(activity, gridView.getChildAt(2));
        assertFalse(gridView.isShown());
        assertEquals(2, fragment(activity).getPageIndex());

        // Modular search opens after 300 ms; settings are anchored on the item's view.
        activity.calls.clear();
        assertTrue(activity.onOptionsItemSelected(menu.findItem(PdfActivityMenuManager.MENU_OPTION_SEARCH)));
        // The search view is toggled with a delay: nothing is recorded after 250 ms, and the
        // toggle is recorded by 350 ms, which is past the 300 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(activity.calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Arrays.asList("VIEW_SEARCH"), activity.calls);
        // Settings returns false; its entry is at index 1 because VIEW_SEARCH was recorded at
        // index 0.
        assertFalse(activity.onOptionsItemSelected(menu.findItem(PdfActivityMenuManager.MENU_OPTION_SETTINGS)));
        assertEquals("settings at ActionMenuItemView", activity.calls.get(1));

        // Share writes a copy and sends the share intent.
        assertFalse(activity.onOptionsItemSelected(menu.findItem(PdfActivityMenuManager.MENU_OPTION_SHARE)));
        // The share intent is started after the copy is written, so the test polls until a started
        // activity appears.
        TestPdfs.idleMainLooperUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    static PdfFragment fragment(PdfActivity activity) {
        return (PdfFragment) activity.getSupportFragmentManager().findFragmentById(R.id.pspdf__activity_fragment_container);
    }

    /** A tap on the activity's window at the centre of the view. */
    static void tap(PdfActivity activity, View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // The tap point is the view's window location plus half its width and height.
        tap(activity, location[0] + view.getWidth() / 2f, location[1] + view.getHeight() / 2f);
    }

    /** A tap on the activity's window at the point, and the wait that tells it from a double tap. */
    static void tap(PdfActivity activity, float x, float y) {
        long downTime = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        // Down and up are at the same point, 20 ms apart, with no meta state, so they read as a
        // single tap.
        window.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 20, MotionEvent.ACTION_UP, x, y, 0));
        // The wait is longer than the platform's double-tap timeout, so the tap is confirmed as a
        // single tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The grid of the page grid view, under the document editor's bar. */
    static ThumbnailGridRecyclerView findGrid(PdfActivity activity) {
        // The grid is child 1 of the page grid view.
        return (ThumbnailGridRecyclerView) ((android.view.ViewGroup) activity.findViewById(R.id.pspdf__page_grid)).getChildAt(1);
    }

    @Test
    public void itemsLeftOutOrDisabledAsTheConfigurationAndDocumentSay() throws Exception {
        // Everything is turned off except the outline and printing, which keep their defaults.
        TestActivity activity = launch(new PdfActivityConfiguration.Builder(new PdfConfiguration.Builder().build())
            .annotationListEnabled(false).bookmarkListEnabled(false).searchEnabled(false).settingsItemEnabled(false)
            .shareEnabled(false).thumbnailGridEnabled(false));
        Menu menu = menu(activity);
        // Only outline and print are left; without an outline the outline item is disabled.
        assertEquals(Arrays.asList(PdfActivityMenuManager.MENU_OPTION_OUTLINE, PdfActivityMenuManager.MENU_OPTION_SHARE), ids(menu));
        MenuItem outline = menu.findItem(PdfActivityMenuManager.MENU_OPTION_OUTLINE);
        assertFalse(outline.isEnabled());
        assertEquals("No outline", outline.getTitle().toString());
        // Disabled items keep their icon at alpha 128 out of 255.
        assertEquals(128, outline.getIcon().getAlpha());
        assertTrue("printing allowed by the document", menu.findItem(PdfActivityMenuManager.MENU_OPTION_SHARE).isEnabled());

        // Neither sharing nor printing: no share item.
        activity = launch(new PdfActivityConfiguration.Builder(new PdfConfiguration.Builder().build()).shareEnabled(false).printingEnabled(false));
        // findItem returns null when the menu has no such item.
        assertNull(menu(activity).findItem(PdfActivityMenuManager.MENU_OPTION_SHARE));

        // Sharing alone: the menu shows its item.
        activity = launch(new PdfActivityConfiguration.Builder(new PdfConfiguration.Builder().build()).outlineEnabled(false)
            .annotationListEnabled(false).bookmarkListEnabled(false).searchEnabled(false).settingsItemEnabled(false).thumbnailGridEnabled(false));
        assertEquals(Arrays.asList(PdfActivityMenuManager.MENU_OPTION_SHARE), ids(menu(activity)));
    }
}
