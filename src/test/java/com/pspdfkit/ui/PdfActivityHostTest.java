package com.pspdfkit.ui;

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
import static org.junit.Assert.assertSame;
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

    /** Records the save listener's callbacks. */
    public static class SavingActivity extends PdfActivity {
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
        Intent intent = intent();
        ActivityController<SavingActivity> controller = Robolectric.buildActivity(SavingActivity.class, intent).setup();
        final SavingActivity activity = controller.get();
        for (FormElement element : PdfActivityMenuTest.fragment(activity).getDocument().getFormProvider().getFormElements()) {
            if (element instanceof TextFormElement) {
                ((TextFormElement) element).setText("Grace");
            }
        }
        controller.pause().stop();
        TestPdfs.idleMainLooperUntil(() -> !activity.saves.isEmpty());
        try (PDDocument saved = PDDocument.load(new File(intent.getData().getPath()))) {
            assertEquals("Grace", saved.getDocumentCatalog().getAcroForm().getField("name").getValueAsString());
        }
        // Nothing changed since: the next stop has nothing to save.
        controller.restart().resume().pause().stop();
        TestPdfs.idleMainLooperUntil(() -> activity.saves.size() == 2);
        assertEquals(Arrays.asList("saved", "cancelled"), activity.saves);
    }

    @Test
    public void theOpenedDocumentAndTheShownViewAreKeptOverRecreation() throws Exception {
        ActivityController<PdfActivity> controller = Robolectric.buildActivity(PdfActivity.class, intent()).setup();
        PdfDocument document = PdfActivityMenuTest.fragment(controller.get()).getDocument();
        controller.get().toggleView(PSPDFKitViews.Type.VIEW_THUMBNAIL_GRID);

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(document, PdfActivityMenuTest.fragment(controller.get()).getDocument());
        assertEquals(View.VISIBLE, PdfActivityViewsTest.shown(controller.get(), ThumbnailGridRecyclerView.class).getVisibility());
    }
}
