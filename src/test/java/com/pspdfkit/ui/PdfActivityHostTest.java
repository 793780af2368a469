package com.pspdfkit.ui;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.pspdfkit.R;
import com.pspdfkit.TestPdfs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** V17, V13: what PdfActivity does for the host that opens a file in it: immersive bars, saving, the retained document, the page editor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-port-mdpi")
public class PdfActivityHostTest {
    private static final int LAYOUT_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    private static final int HIDDEN_FLAGS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    Intent intent() throws Exception {
        return new Intent(Intent.ACTION_VIEW, Uri.fromFile(TestPdfs.write(folder.newFile("form.pdf"), TestPdfs.formPdf())));
    }

    @Test
    public void aTapOnThePagesHidesTheBarsAndTheToolbarUntilTheSystemShowsThem() throws Exception {
        PdfActivity activity = Robolectric.buildActivity(PdfActivity.class, intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        View decor = activity.getWindow().getDecorView();
        View toolbar = activity.findViewById(R.id.pspdf__toolbar_coordinator);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0);
        assertEquals(LAYOUT_FLAGS, decor.getSystemUiVisibility());

        PdfActivityViewsTest.tapPage(activity, 100, 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LAYOUT_FLAGS | HIDDEN_FLAGS, decor.getSystemUiVisibility());
        assertEquals(View.INVISIBLE, toolbar.getVisibility());
        // The system shows the bars again (a swipe from the screen's edge), and the toolbar with them.
        decor.dispatchSystemUiVisibilityChanged(LAYOUT_FLAGS);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
    }
}
