/*
 * Builds annotation views, the selection view, the list adapter and the listener dispatcher
 * directly against a PdfFragment hosted under Robolectric, without going through touch input. host
 * opens the annotated test PDF in a fragment, frames moves the main looper forward in 16 ms steps,
 * and waitForBitmap polls until a view's background render has produced a bitmap. The tests check
 * rendered pixels, bounding boxes after moveSelection, list item text, and the order of editing
 * mode callbacks, reusing the event strings from AnnotationEditingTest. Saving and deleting are
 * expected to meet the licence check.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.TestPdfs;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.AnnotationPdfs;
import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.annotations.LineAnnotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

import org.apache.pdfbox.pdmodel.PDDocument;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Annotations of a shown document: drawn and listed (V6), selected, moved and resized (V8). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnnotationViewsTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Same setup as AnnotationEditingTest.host, except the activity is not kept. It can run once
     * per test, because the file name is fixed.
     */
    private PdfFragment host() throws Exception {
        File file = TestPdfs.write(folder.newFile("annotated.pdf"), AnnotationPdfs.annotatedPdf());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        PdfDocument document = PdfDocument.openDocument(activity, Uri.fromFile(file));
        PdfFragment fragment = PdfFragment.newInstance(document, new PdfConfiguration.Builder().build());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "pdf").commitNow();
        frames(10);
        return fragment;
    }

    /**
     * Each step idles the main looper by 16 ms.
     */
    private static void frames(int count) {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Runs the looper (the renders run on other threads) until the view shows a bitmap. */
    private static Bitmap waitForBitmap(AnnotationImageView view) throws Exception {
        // Waits up to 10 s of real time, running four frames and sleeping 10 ms each round. The
        // assertion then fails the test if no BitmapDrawable has arrived.
        long end = System.currentTimeMillis() + 10000;
        while (!(view.getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < end) {
            frames(4);
            Thread.sleep(10);
        }
        assertTrue("the annotation was rendered", view.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void annotationsAreDrawnOnTheirPageHighlightsBlendedAndListed() throws Exception {
        PdfFragment fragment = host();
        List<Annotation> annotations = fragment.getDocument().getAnnotationProvider().getAnnotations(0);
        // With no document the page stays null and the next assertion fails. Otherwise it is page
        // 0 of the document view, the root view's first child.
        PageLayout page = fragment.getDocument() == null ? null
            : ((com.pspdfkit.framework.views.document.DocumentView) ((android.view.ViewGroup) fragment.getView()).getChildAt(0)).getPageLayout(0);
        assertNotNull(page);

        // The view is built outside the page editor and added to page 0 by hand.
        HighlightAnnotationView highlight = new HighlightAnnotationView(fragment.getContext(), fragment.getConfiguration(),
            (HighlightAnnotation) annotations.get(0));
        page.addView(highlight);
        frames(2);
        Bitmap pixels = waitForBitmap(highlight);
        int middle = pixels.getPixel(pixels.getWidth() / 2, pixels.getHeight() / 2);
        // OR-ing in 0xFF000000 forces full alpha, so only red, green and blue are compared.
        assertEquals("yellow", Color.rgb(255, 255, 0), middle | 0xFF000000);
        // The highlight multiplies with the page below it.
        assertEquals(View.LAYER_TYPE_HARDWARE, highlight.getLayerType());

        AnnotationImageView square = new AnnotationImageView(fragment.getContext(), fragment.getConfiguration());
        square.setAnnotation(annotations.get(1));
        page.addView(square);
        frames(2);
        // Resized while it renders, it renders again at its new size.
        RectF box = annotations.get(1).getBoundingBox();
        // PDF rectangles keep top above bottom, so these params grow the box 50 points up and 50
        // points to the right.
        square.setLayoutParams(new PageLayoutGroup.PageLayoutParams(new RectF(box.left, box.top + 50, box.right + 50, box.bottom),
            PageLayoutGroup.PageLayoutParams.LayoutMode.FIT));
        frames(2);
        // Waits until a bitmap as wide as the resized view has replaced the one from the first
        // render.
        for (long end = System.currentTimeMillis() + 10000; waitForBitmap(square).getWidth() != square.getWidth() && System.currentTimeMillis() < end; ) {
            frames(4);
            Thread.sleep(10);
        }
        Bitmap squarePixels = waitForBitmap(square);
        assertEquals(square.getWidth(), squarePixels.getWidth());
        // x 3 lies in the left border, and mid height keeps the sample away from the corners.
        assertEquals("the red border", Color.RED, squarePixels.getPixel(3, squarePixels.getHeight() / 2) | 0xFF000000);
        assertEquals("an empty middle", 0, Color.alpha(squarePixels.getPixel(squarePixels.getWidth() / 2, squarePixels.getHeight() / 2)));

        // Items go straight into the adapter's list: a page header at position 0 and the note at
        // position 1.
        AnnotationListAdapter adapter = new AnnotationListAdapter(fragment.getContext());
        adapter.items.add(adapter.new PageItem(0));
        adapter.items.add(adapter.new AnnotationItem(annotations.get(2)));
        // textColor is set by hand before getView is called.
        adapter.textColor = Color.BLACK;
        LinearLayout parent = new LinearLayout(fragment.getContext());
        View header = adapter.getView(0, null, parent);
        assertEquals("Page 1", ((TextView) header.findViewById(R.id.pspdf__annotation_list_item_title)).getText().toString());
        View note = adapter.getView(1, null, parent);
        assertEquals("Call Bob", ((TextView) note.findViewById(R.id.pspdf__annotation_list_item_title)).getText().toString());
        assertEquals("the creator; the note has no date", "Ann",
            ((TextView) note.findViewById(R.id.pspdf__annotation_list_item_info)).getText().toString());
        assertNotNull(((ImageView) note.findViewById(R.id.pspdf__annotation_list_item_icon)).getDrawable());
        // A note without contents is listed by its type.
        annotations.get(2).setContents("");
        View emptied = adapter.getView(1, null, parent);
        assertEquals("Note", ((TextView) emptied.findViewById(R.id.pspdf__annotation_list_item_title)).getText().toString());
        // Position 2 lies past the two items and gives null.
        assertNull(adapter.getItemAt(2));
    }

    @Test
    public void selectedAnnotationsMoveResizeWithGuidesAndTheirSaveIsLicensed() throws Exception {
        PdfFragment fragment = host();
        List<Annotation> annotations = fragment.getDocument().getAnnotationProvider().getAnnotations(0);
        PageLayout page = ((com.pspdfkit.framework.views.document.DocumentView) ((android.view.ViewGroup) fragment.getView()).getChildAt(0))
            .getPageLayout(0);
        Annotation square = annotations.get(1);
        RectF box = square.getBoundingBox();

        // The square's view is given to the selection and is not added to the page here.
        AnnotationImageView squareView = new AnnotationImageView(fragment.getContext(), fragment.getConfiguration());
        squareView.setAnnotation(square);
        AnnotationSelectionView selection = new AnnotationSelectionView(page, fragment.getConfiguration());
        page.addView(selection);
        selection.setSelectedViews(squareView);
        frames(2);

        // Moved 20 points right and 30 down: PDF y grows upward.
        selection.moveSelection(20, -30, new AnnotationSelectionView.DragParams());
        frames(10);
        assertEquals(new RectF(box.left + 20, box.top - 30, box.right + 20, box.bottom - 30), square.getBoundingBox());

        // The bottom right corner dragged out along the diagonal snaps to it, and shows the guide.
        AnnotationSelectionView.DragParams resize =
            new AnnotationSelectionView.DragParams(AnnotationSelectionView.ResizeHandle.BOTTOM_RIGHT, true, false, true, false);
        // The resize starts from dragRect, a copy of the current box, so the later comparison with
        // moved is not affected by it.
        RectF moved = square.getBoundingBox();
        resize.dragRect = new RectF(moved);
        // 30 right and 28 down lies close to the 45 degree diagonal, so snapping makes width and
        // height equal.
        selection.moveSelection(30, -28, resize);
        frames(2);
        // guidePath is read right after the move, before the ten frames run.
        assertNotNull("a guide is shown while snapping", selection.resizeController.guidePath);
        frames(10);
        RectF resized = square.getBoundingBox();
        assertEquals(moved.left, resized.left, 0.01f);
        assertEquals(moved.top, resized.top, 0.01f);
        assertEquals("snapped to the square's diagonal", resized.width(), resized.top - resized.bottom, 0.5f);
        assertTrue(resized.width() > moved.width());
        // The right side dragged in and back near the square snaps to it, with a straight guide across.
        AnnotationSelectionView.DragParams side =
            new AnnotationSelectionView.DragParams(AnnotationSelectionView.ResizeHandle.CENTER_RIGHT, true, false, true, true);
        side.dragRect = new RectF(resized);
        // Minus 40 then plus 38 nets 2 points in, near the square's width again, which the side
        // snaps to. The guide is then horizontal, with zero height.
        selection.moveSelection(-40, 0, side);
        frames(2);
        selection.moveSelection(38, 0, side);
        frames(2);
        RectF guide = new RectF();
        selection.resizeController.guidePath.computeBounds(guide, true);
        assertEquals(0, guide.height(), 0.5f);
        assertTrue(guide.width() > 0);

        // A line's end point is dragged on its own.
        LineAnnotation line = (LineAnnotation) annotations.get(3);
        AnnotationImageView lineView = new AnnotationImageView(fragment.getContext(), fragment.getConfiguration());
        lineView.setAnnotation(line);
        selection.setSelectedViews(lineView);
        frames(2);
        // DragParams(1) picks the line's second point, and the move is applied to that point
        // alone.
        selection.moveSelection(10, 5, new AnnotationSelectionView.DragParams(1));
        assertEquals(new PointF(130, 65), line.getPoints().second);
        assertEquals(new PointF(20, 20), line.getPoints().first);

        // Writing the changes to the document needs the annotation editing licence.
        try {
            AnnotationUtils.saveAnnotationInFragment(fragment, square);
            fail("annotation editing is licensed");
        } catch (InvalidPSPDFKitLicenseException expected) {
            assertTrue(square.isModified());
        }
    }

    @Test
    public void editingModeListenersAndDeletingTheSelectedAnnotation() throws Exception {
        PdfFragment fragment = host();
        final List<String> events = new ArrayList<>();
        // The dispatcher is created without the fragment, so its document is set by hand.
        AnnotationListenerDispatcher manager = new AnnotationListenerDispatcher();
        manager.document = fragment.getDocument();
        manager.addOnAnnotationEditingModeChangeListener(AnnotationEditingTest.recordingEditingModes(events));
        manager.addOnAnnotationUpdatedListener(new AnnotationProvider.OnAnnotationUpdatedListener() {
            @Override
            public void onAnnotationCreated(@NonNull Annotation annotation) {
            }

            @Override
            public void onAnnotationUpdated(@NonNull Annotation annotation) {
            }

            @Override
            public void onAnnotationRemoved(@NonNull Annotation annotation) {
                events.add("removed " + annotation.getType());
            }
        });
        // A listener may refuse a selection.
        manager.addOnAnnotationSelectedListener(new AnnotationManager.OnAnnotationSelectedListener() {
            @Override
            public boolean onPrepareAnnotationSelection(@NonNull AnnotationSelectionController controller, @NonNull Annotation annotation,
                                                        boolean annotationCreated) {
                // Refuses lines and allows every other type.
                return annotation.getType() != AnnotationType.LINE;
            }

            @Override
            public void onAnnotationSelected(@NonNull Annotation annotation, boolean annotationCreated) {
            }
        });
        List<Annotation> annotations = fragment.getDocument().getAnnotationProvider().getAnnotations(0);
        // The controller argument is null, which this listener never reads.
        assertFalse(manager.dispatchPrepareAnnotationSelection(null, annotations.get(3), false));
        assertTrue(manager.dispatchPrepareAnnotationSelection(null, annotations.get(1), false));

        // The editing controller is built directly over the dispatcher, so its callbacks reach the
        // recording listener.
        AnnotationEditingControllerImpl editing = new AnnotationEditingControllerImpl(manager, fragment);
        // Selecting the note records enter NOTE.
        editing.setCurrentlySelectedAnnotation(annotations.get(2));
        // Asked before an inspector is bound, the controller tells the listeners again once one is;
        // the inspector binds on each enter of the editing mode.
        assertFalse(editing.shouldDisplayPicker());
        // The picker is not shown while no inspector is bound.
        AnnotationEditingInspectorController inspector = new AnnotationEditingInspectorController(fragment.getContext(),
            fragment.getAnnotationPreferences(), fragment.getAnnotationDefaults(), (ViewGroup) fragment.getView());
        editing.bindAnnotationInspectorController(inspector);
        editing.unbindAnnotationInspectorController();
        // The inspector is bound, unbound and bound again, yet the expected list holds a single
        // change NOTE.
        editing.bindAnnotationInspectorController(inspector);
        editing.setCurrentlySelectedAnnotation(annotations.get(1));
        // Deleting needs the annotation editing licence: the refusal is logged and the square stays.
        editing.deleteCurrentlySelectedAnnotation();
        // The delete above does not reach the test: no removed event is recorded and the page
        // keeps its four annotations. null then ends editing and records exit.
        editing.setCurrentlySelectedAnnotation(null);
        frames(5);

        // The full order covers enter with the note, the change from the inspector binding, the
        // change to the square and the exit.
        assertEquals(Arrays.asList("enter NOTE", "change NOTE", "change SQUARE", "exit"), events);
        assertEquals(4, fragment.getDocument().getAnnotationProvider().getAnnotations(0).size());
        assertFalse(fragment.getDocument().saveIfModified());
    }
}
