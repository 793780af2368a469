package com.pspdfkit.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;

import com.pspdfkit.TestPdfs;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.CircleAnnotation;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.LineAnnotation;
import com.pspdfkit.annotations.PolygonAnnotation;
import com.pspdfkit.annotations.PolylineAnnotation;
import com.pspdfkit.annotations.SquareAnnotation;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsColorProvider;
import com.pspdfkit.annotations.stamps.StampPickerItem;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsLineEndTypeProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsTextSizeProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsThicknessProvider;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.image.ImagePicker;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The annotation creation tools driven with touches on a page, from behind the licence check: the
 * licence refuses annotation editing, so the mode is entered through the controller the fragment
 * would make, and the document refuses to take the annotations. What each tool hands the fragment
 * to add is recorded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnnotationCreationToolsTest {
    /**
     * This is the tolerance, in PDF points, for positions that went through view pixels and back.
     */
    private static final float DELTA = 0.5f;

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** A fragment that keeps what the tools hand it to add. */
    public static final class RecordingFragment extends PdfFragment {
        final List<Annotation> added = new ArrayList<>();

        @Override
        public void addAnnotationToPage(Annotation annotation, boolean selectAnnotation) {
            // Each annotation is recorded before super, so it is kept even when the document
            // refuses it.
            added.add(annotation);
            // Super is still called so that the add is tried and the licence refusal takes place.
            super.addAnnotationToPage(annotation, selectAnnotation);
        }
    }

    private ActivityController<FragmentActivity> activity;
    private RecordingFragment fragment;
    private PdfDocument document;
    private AnnotationModeController controller;

    /**
     * Shows a document of two 300 x 400 point pages with a few lines of text on the first, in the
     * vertical layout fitted to the 360 px wide view (1.2 px per point), and makes the creation
     * mode's controller.
     */
    private void show() throws Exception {
        File file = folder.newFile("doc.pdf");
        try (PDDocument pdf = new PDDocument()) {
            for (int i = 0; i < 2; i++) {
                PDPage page = new PDPage(new PDRectangle(300, 400));
                pdf.addPage(page);
                if (i == 0) {
                    try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
                        content.beginText();
                        content.setFont(PDType1Font.HELVETICA, 12);
                        // The first line's baseline is at (50, 300); the second is 40 points
                        // lower, at y 260.
                        content.newLineAtOffset(50, 300);
                        content.showText("First line of text");
                        content.newLineAtOffset(0, -40);
                        content.showText("Second line of text");
                        content.endText();
                    }
                }
            }
            pdf.save(file);
        }
        activity = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set before setup() so it is in place when the activity is created.
        activity.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        activity.setup();
        PdfConfiguration configuration = new PdfConfiguration.Builder().disableFormEditing()
                .scrollDirection(PageScrollDirection.VERTICAL).fitMode(PageFitMode.FIT_TO_WIDTH).build();
        fragment = new RecordingFragment();
        // The fragment opens the document from the file named in its arguments.
        fragment.setArguments(PdfFragment.newInstance(PdfDocument.openDocument(activity.get(), Uri.fromFile(file)), configuration).getArguments());
        activity.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "pdf").commitNow();
        // The wait is for the fragment's document to load and page 0 to be laid out.
        TestPdfs.idleMainLooperUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.getDocument() != null && page(0) != null;
            }
        });
        frames(10);
        // The document is taken from the fragment, since the instance opened above only supplied
        // the arguments.
        document = fragment.getDocument();
        // The controller is made here because the fragment's own enterAnnotationCreationMode
        // leaves no handler (see the last test).
        controller = new AnnotationModeController(fragment, documentView());
    }

    private DocumentView documentView() {
        return (DocumentView) ((ViewGroup) fragment.getView()).getChildAt(0);
    }

    private PageLayout page(int pageIndex) {
        return documentView().getPageLayout(pageIndex);
    }

    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private Bitmap screenshot() {
        Bitmap bitmap = Bitmap.createBitmap(fragment.getView().getWidth(), fragment.getView().getHeight(), Bitmap.Config.ARGB_8888);
        fragment.getView().draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Where a point of the first page (in PDF coordinates) is in the document view. */
    private PointF toView(float pdfX, float pdfY) {
        PageLayout page = page(0);
        float[] point = {pdfX, pdfY};
        // The matrix maps PDF points to page pixels with y flipped. At 1.2 px per point, (100,
        // 200) lands 120 px from the page's left and (400 - 200) × 1.2 = 240 px from its top.
        page.computeMatrix(null).mapPoints(point);
        DocumentView view = documentView();
        return new PointF(point[0] + page.getLeft() - view.getScrollX(), point[1] + page.getTop() - view.getScrollY());
    }

    /**
     * Every event of one gesture must carry the down time of its ACTION_DOWN.
     */
    private long downTime;

    private void touch(int action, float pdfX, float pdfY) {
        PointF point = toView(pdfX, pdfY);
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        documentView().dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, point.x, point.y, 0));
        // One frame after each event lets the handlers and the views process it.
        frames(1);
    }

    /** A finger put down at the first point, moved through the others and lifted at the last. */
    private void stroke(float... pdfPoints) {
        touch(MotionEvent.ACTION_DOWN, pdfPoints[0], pdfPoints[1]);
        // Points come in x, y pairs, so the count must be even and at least 2. A single pair is a
        // down and an up with no move.
        for (int i = 2; i < pdfPoints.length; i += 2) {
            touch(MotionEvent.ACTION_MOVE, pdfPoints[i], pdfPoints[i + 1]);
        }
        touch(MotionEvent.ACTION_UP, pdfPoints[pdfPoints.length - 2], pdfPoints[pdfPoints.length - 1]);
    }

    /** A tap, then the wait that tells it from a double tap. */
    private void tap(float pdfX, float pdfY) {
        touch(MotionEvent.ACTION_DOWN, pdfX, pdfY);
        touch(MotionEvent.ACTION_UP, pdfX, pdfY);
        // 30 frames of 16 ms is 480 ms, past Android's 300 ms double-tap timeout, so the tap
        // arrives as a single tap.
        frames(30);
    }

    /** Waits until the tools handed the fragment the number of annotations, and returns them. */
    private List<Annotation> annotations(final int count) throws Exception {
        TestPdfs.idleMainLooperUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends at the count or above, and the assertion below then catches any
                // extra annotations.
                return fragment.added.size() >= count;
            }
        });
        assertEquals(count, fragment.added.size());
        return fragment.added;
    }

    private <T> T defaults(AnnotationType type, Class<T> providerClass) {
        return fragment.getAnnotationDefaults().getAnnotationDefaultsProvider(type, providerClass);
    }

    private static void assertPoint(float x, float y, PointF point) {
        assertEquals(x, point.x, DELTA);
        assertEquals(y, point.y, DELTA);
    }

    private static void assertRect(float left, float top, float right, float bottom, RectF rect) {
        // A sorted copy accepts either orientation. After sorting, RectF's top is the smaller y,
        // the lower edge in PDF terms, so it is compared with the bottom argument.
        RectF sorted = new RectF(rect);
        sorted.sort();
        assertEquals(left, sorted.left, DELTA);
        assertEquals(bottom, sorted.top, DELTA);
        assertEquals(right, sorted.right, DELTA);
        assertEquals(top, sorted.bottom, DELTA);
    }

    @Test
    public void inkStrokesBecomeOneInkAnnotationPerStyleInPdfCoordinatesWhichTheLicenceRefuses() throws Exception {
        show();
        controller.enterAnnotationCreationMode(AnnotationTool.INK);
        stroke(50, 350, 100, 300, 150, 350);
        // The stroke is drawn over the page (rendered in the background after 100 ms).
        Thread.sleep(200);
        frames(10);
        int inkColor = defaults(AnnotationType.INK, AnnotationDefaultsColorProvider.class).getDefaultColor();
        PointF onLine = toView(75, 325);
        // (75, 325) is the midpoint of the first segment, (50, 350)-(100, 300).
        assertEquals(inkColor, screenshot().getPixel((int) onLine.x, (int) onLine.y));
        // This stroke is the same colour, so it joins the first annotation as a second line.
        stroke(50, 100, 150, 100);
        // A different colour starts a new annotation; a cancelled stroke is dropped.
        controller.setColor(0xFF00FF00);
        stroke(200, 50, 250, 150);
        touch(MotionEvent.ACTION_DOWN, 20, 20);
        touch(MotionEvent.ACTION_MOVE, 40, 40);
        touch(MotionEvent.ACTION_CANCEL, 40, 40);
        // The page did not scroll while drawing.
        assertEquals(0, documentView().getScrollY());
        // The log is cleared just before exiting so that only the refusals of these adds are
        // counted.
        ShadowLog.clear();
        controller.exitAnnotationCreationMode();

        List<Annotation> annotations = annotations(2);
        InkAnnotation first = (InkAnnotation) annotations.get(0);
        assertEquals(inkColor, first.getColor());
        assertEquals(defaults(AnnotationType.INK, AnnotationDefaultsThicknessProvider.class).getDefaultThickness(), first.getLineWidth(), 0f);
        List<List<PointF>> lines = first.getLines();
        assertEquals(2, lines.size());
        assertEquals(3, lines.get(0).size());
        assertPoint(50, 350, lines.get(0).get(0));
        assertPoint(100, 300, lines.get(0).get(1));
        assertPoint(150, 350, lines.get(0).get(2));
        assertPoint(150, 100, lines.get(1).get(1));
        InkAnnotation second = (InkAnnotation) annotations.get(1);
        assertEquals(0xFF00FF00, second.getColor());
        assertEquals(1, second.getLines().size());
        assertPoint(250, 150, second.getLines().get(0).get(1));

        // The document's annotation provider refuses them: the licence allows no annotation editing.
        // The refusals come from a background thread; the fragment logs each once it is back on the
        // main thread.
        TestPdfs.idleMainLooperUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int refused = 0;
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PSPDFKit")) {
                    if (item.msg.contains("Completable failed.")) {
                        refused++;
                    }
                }
                // Exactly one refusal is expected per annotation.
                return refused == 2;
            }
        });
        assertFalse(first.isAttached());
        assertEquals(0, document.getAnnotationProvider().getAnnotations(0).size());
    }

    @Test
    public void inkLeavingThePageEndsTheStrokeAtItsEdge() throws Exception {
        show();
        controller.enterAnnotationCreationMode(AnnotationTool.INK);
        // Past the right edge the stroke stops at the edge (less half the line width); moves
        // outside add nothing.
        stroke(200, 200, 250, 200, 400, 200, 500, 200);
        controller.exitAnnotationCreationMode();
        List<PointF> line = ((InkAnnotation) annotations(1).get(0)).getLines().get(0);
        assertEquals(3, line.size());
        float halfWidth = defaults(AnnotationType.INK, AnnotationDefaultsThicknessProvider.class).getDefaultThickness() / 2;
        assertPoint(300 - halfWidth, 200, line.get(2));
    }

    @Test
    public void squaresAndCirclesTakeTheDraggedRectWithTheMinimumSizeAndSnapping() throws Exception {
        show();
        controller.enterAnnotationCreationMode(AnnotationTool.SQUARE);
        // Dragging from (50, 350) to (150, 250) gives 100 x 100 points.
        stroke(50, 350, 100, 300, 150, 250);
        // Width and height within the snap allowance (20 px) of each other: a square.
        stroke(200, 150, 260, 100, 260, 96);
        controller.enterAnnotationCreationMode(AnnotationTool.CIRCLE);
        // A short straight drag down, too far from square to snap, gives a circle of the minimum
        // size (32 points) down and to the right.
        stroke(100, 100, 100, 75);
        controller.exitAnnotationCreationMode();

        List<Annotation> annotations = annotations(3);
        SquareAnnotation square = (SquareAnnotation) annotations.get(0);
        assertRect(50, 350, 150, 250, square.getBoundingBox());
        assertEquals(defaults(AnnotationType.SQUARE, AnnotationDefaultsColorProvider.class).getDefaultColor(), square.getColor());
        assertEquals(defaults(AnnotationType.SQUARE, AnnotationDefaultsThicknessProvider.class).getDefaultThickness(), square.getBorderWidth(), 0f);
        RectF snapped = annotations.get(1).getBoundingBox();
        snapped.sort();
        assertEquals(60, snapped.width(), DELTA);
        assertEquals(60, snapped.height(), DELTA);
        CircleAnnotation circle = (CircleAnnotation) annotations.get(2);
        RectF small = circle.getBoundingBox();
        small.sort();
        assertEquals(32, small.width(), DELTA);
        assertEquals(32, small.height(), DELTA);
        assertEquals(100, small.left, DELTA);
        assertEquals(68, small.top, DELTA);
    }

    @Test
    public void aLineRunsFromTheDownToTheUpPointWithTheDefaultLineEnds() throws Exception {
        show();
        controller.enterAnnotationCreationMode(AnnotationTool.LINE);
        // The middle point is ignored; only the down and up points count.
        stroke(50, 50, 100, 120, 200, 300);
        controller.exitAnnotationCreationMode();
        LineAnnotation line = (LineAnnotation) annotations(1).get(0);
        assertPoint(50, 50, line.getPoints().first);
        assertPoint(200, 300, line.getPoints().second);
        assertEquals(defaults(AnnotationType.LINE, AnnotationDefaultsLineEndTypeProvider.class).getDefaultLineEnds(), line.getLineEnds());
    }

    @Test
    public void polygonsAndPolylinesTakeTheTappedVerticesAndStartAnewWhenTheStyleChanges() throws Exception {
        show();
        controller.enterAnnotationCreationMode(AnnotationTool.POLYGON);
        // Each single-pair stroke is a down and an up, and adds one vertex.
        stroke(50, 50);
        stroke(150, 50);
        // A vertex is dragged into place.
        stroke(100, 120, 100, 150);
        // A new colour ends the polygon in progress; the next points start another.
        controller.setColor(0xFFFF0000);
        stroke(200, 200);
        stroke(250, 250);
        // Switching tools also closes the red polygon in progress.
        controller.enterAnnotationCreationMode(AnnotationTool.POLYLINE);
        stroke(20, 300);
        stroke(120, 300);
        stroke(120, 380);
        controller.exitAnnotationCreationMode();

        List<Annotation> annotations = annotations(3);
        PolygonAnnotation first = (PolygonAnnotation) annotations.get(0);
        assertEquals(defaults(AnnotationType.POLYGON, AnnotationDefaultsColorProvider.class).getDefaultColor(), first.getColor());
        assertEquals(3, first.getPoints().size());
        assertPoint(50, 50, first.getPoints().get(0));
        assertPoint(150, 50, first.getPoints().get(1));
        assertPoint(100, 150, first.getPoints().get(2));
        PolygonAnnotation second = (PolygonAnnotation) annotations.get(1);
        assertEquals(0xFFFF0000, second.getColor());
        assertEquals(2, second.getPoints().size());
        assertPoint(250, 250, second.getPoints().get(1));
        PolylineAnnotation polyline = (PolylineAnnotation) annotations.get(2);
        assertEquals(3, polyline.getPoints().size());
        assertPoint(120, 380, polyline.getPoints().get(2));
        assertEquals(defaults(AnnotationType.POLYLINE, AnnotationDefaultsLineEndTypeProvider.class).getDefaultLineEnds(), polyline.getLineEnds());
    }

    /** A private field of the object, read to see what a tool made that the document refused. */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object object, String name) throws Exception {
        // For subclasses of TextMarkupSelectionHandler the field is declared in that superclass,
        // and getDeclaredField only sees the class's own fields.
        Field field = object.getClass().getSuperclass() == TextMarkupSelectionHandler.class
                ? TextMarkupSelectionHandler.class.getDeclaredField(name) : object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(object);
    }

    @Test
    public void freeTextBoxesAreMadeAtTheTapAndKeptInsideThePage() throws Exception {
        show();
        controller.enterAnnotationCreationMode(AnnotationTool.FREETEXT);
        FreeTextModeHandler handler = (FreeTextModeHandler) page(0).getModeHost().getCurrentModeHandler();
        // A drag makes no box.
        stroke(100, 200, 100, 150);
        assertNull(field(handler, "freeTextAnnotation"));
        tap(100, 200);
        FreeTextAnnotation box = field(handler, "freeTextAnnotation");
        // 80 dp (80 px here) from the tap to the right and down: 66.7 points.
        assertRect(100, 200, 100 + 80 / 1.2f, 200 - 80 / 1.2f, box.getBoundingBox());
        assertEquals(defaults(AnnotationType.FREETEXT, AnnotationDefaultsColorProvider.class).getDefaultColor(), box.getColor());
        assertEquals(defaults(AnnotationType.FREETEXT, AnnotationDefaultsTextSizeProvider.class).getDefaultTextSize(), box.getTextSize(), 0f);
        // The box being edited takes a new style at once.
        controller.setThickness(30);
        assertEquals(30, box.getTextSize(), 0f);
        // Behind the check: selected as the add would select it; the next tap closes it once.
        page(0).getPageEditor().selectAnnotations(true, box);
        // Near the right edge the box is moved into the page; the empty box before it is dropped.
        tap(280, 200);
        FreeTextAnnotation moved = field(handler, "freeTextAnnotation");
        assertRect(300 - 80 / 1.2f, 200, 300, 200 - 80 / 1.2f, moved.getBoundingBox());
        frames(10);
        // Nothing reached the page, because the licence refuses the add.
        assertEquals(0, document.getAnnotationProvider().getAnnotations(0).size());
    }

    @Test
    public void aTapMakesANoteWhichTheLicenceRefusesAndADragMakesNone() throws Exception {
        show();
        ShadowLog.clear();
        controller.enterAnnotationCreationMode(AnnotationTool.NOTE);
        stroke(100, 200, 100, 150);
        tap(100, 200);
        TestPdfs.idleMainLooperUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowLog.getLogsForTag("NoteCreationHandler").isEmpty();
            }
        });
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("NoteCreationHandler");
        // There is exactly one log entry: the tap made a note and the drag made none.
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).msg, logs.get(0).msg.contains("InvalidPSPDFKitLicenseException"));
        assertEquals(0, document.getAnnotationProvider().getAnnotations(0).size());
    }

    @Test
    public void textMarkupCoversTheTextUnderTheDragAndMergesTheNextDragOfTheSameColour() throws Exception {
        show();
        final List<Throwable> refused = new ArrayList<>();
        // The refusals reach RxJava's error handler wrapped, so getCause() unwraps them to the
        // licence exception.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                refused.add(throwable.getCause());
            }
        });
        try {
            controller.enterAnnotationCreationMode(AnnotationTool.HIGHLIGHT);
            TextMarkupSelectionHandler handler = (TextMarkupSelectionHandler) page(0).getModeHost().getCurrentModeHandler();
            // Over the first line ("First line of text", 12 points, from (50, 300)).
            stroke(40, 312, 120, 305, 200, 298);
            HighlightAnnotation highlight = field(handler, "currentAnnotation");
            assertEquals(defaults(AnnotationType.HIGHLIGHT, AnnotationDefaultsColorProvider.class).getDefaultColor(), highlight.getColor());
            assertEquals(1, highlight.getRects().size());
            // Helvetica widths are in thousandths of the font size, hence / 1000 × 12.
            float width = PDType1Font.HELVETICA.getStringWidth("First line of text") / 1000 * 12;
            RectF line = new RectF(highlight.getRects().get(0));
            assertEquals(50, line.left, 1f);
            assertEquals(50 + width, line.right, 1f);
            assertTrue(line.top > 305 && line.bottom < 301);
            // The second line joins the same annotation.
            stroke(40, 272, 200, 258);
            assertEquals(highlight, field(handler, "currentAnnotation"));
            assertEquals(2, highlight.getRects().size());
            // Another colour starts another annotation.
            controller.setColor(0xFF0000FF);
            stroke(40, 312, 200, 298);
            HighlightAnnotation blue = field(handler, "currentAnnotation");
            assertEquals(0xFF0000FF, blue.getColor());
            controller.exitAnnotationCreationMode();
            TestPdfs.idleMainLooperUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The wait is for two refusals: the yellow highlight with two rects and the
                    // blue one.
                    return refused.size() >= 2;
                }
            });
            // The document refused both.
            assertEquals(2, refused.size());
            assertTrue(refused.get(0) instanceof InvalidPSPDFKitLicenseException);
        } finally {
            // Resetting in finally keeps the handler from leaking into other tests.
            RxJavaPlugins.reset();
        }
    }

    /** Taps the stamp at the position of the picker's grid. */
    private void pickStamp(int position) {
        StampPickerDialog dialog = StampPickerDialog.find(activity.get().getSupportFragmentManager());
        assertNotNull(dialog);
        frames(5);
        // The lookup finds the stamp grid inside the picker view.
        RecyclerView grid = SignaturesTest.find(dialog.pickerView.stampPickerView, RecyclerView.class);
        // Scrolling first makes sure the position has a bound view holder; otherwise
        // findViewHolderForAdapterPosition gives null.
        grid.scrollToPosition(position);
        frames(5);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(com.pspdfkit.R.id.pspdf__icon).performClick();
        frames(5);
    }

    @Test
    public void stampsFromThePickerAreCentredOnTheTapAndCustomStampsTakeTheTypedText() throws Exception {
        show();
        controller.enterAnnotationCreationMode(AnnotationTool.STAMP);
        tap(150, 200);
        pickStamp(0);
        StampAnnotation approved = (StampAnnotation) annotations(1).get(0);
        assertEquals("Approved", approved.getSubject());
        // The default stamp size, 210 x 70 points, centred on the tap.
        assertRect(45, 235, 255, 165, approved.getBoundingBox());

        // The custom stamp: the picker (closed first, it covers the page) shows the creator, whose
        // text becomes the stamp.
        StampPickerDialog.find(activity.get().getSupportFragmentManager()).dismiss();
        frames(5);
        tap(150, 390);
        StampPickerDialog dialog = StampPickerDialog.find(activity.get().getSupportFragmentManager());
        List<StampPickerItem> stamps = dialog.stamps;
        int custom = 0;
        // The loop assumes the list holds a custom stamp.
        while (!stamps.get(custom).isCustomStamp()) {
            custom++;
        }
        pickStamp(custom);
        StampCreatorView creator = dialog.pickerView.stampCreatorView;
        assertEquals(creator, dialog.pickerView.currentView);
        creator.textEdit.setText("Paid");
        // Real time and frames let the typed text reach the creator before the button is clicked.
        Thread.sleep(300);
        frames(20);
        creator.findViewById(com.pspdfkit.R.id.pspdf__custom_stamp_creator_dialog_floating_button).performClick();
        StampAnnotation paid = (StampAnnotation) annotations(2).get(1);
        assertEquals("Paid", paid.getLocalizedSubject());
        // Near the top edge, it is moved into the page.
        RectF box = paid.getBoundingBox();
        box.sort();
        // Centred on y 390 the top would be 390 + 35 = 425, so the stamp is moved down until its
        // top is 400.
        assertEquals(400, box.bottom, DELTA);
    }

    /** The picking activity the fragment started, given back a PNG of width x height. */
    private Intent answerPicker(int width, int height, boolean camera) throws Exception {
        ShadowActivity shadow = shadowOf((Activity) activity.get());
        frames(2);
        // The test plays the picker app: it takes the started intent and answers it with a PNG.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertNotNull(started);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Intent result = new Intent();
        Uri uri;
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
            // The camera writes to the URI that the fragment put in EXTRA_OUTPUT, while the
            // gallery returns its URI in the result data.
            uri = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        } else {
            assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
            uri = Uri.fromFile(new File(folder.getRoot(), "picked.png"));
            result.setData(uri);
        }
        try (OutputStream out = activity.get().getContentResolver().openOutputStream(uri)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(started.intent, Activity.RESULT_OK, result);
        return started.intent;
    }

    @Test
    public void imageAndCameraStampsAreCentredOnTheTapAndSizedByThePicture() throws Exception {
        show();
        // A gallery and a camera app.
        ShadowPackageManager apps = shadowOf(activity.get().getPackageManager());
        // Both intents are registered so that they resolve to an activity.
        for (Intent intent : new Intent[] {
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE),
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE)}) {
            ResolveInfo app = new ResolveInfo();
            app.activityInfo = new ActivityInfo();
            app.activityInfo.packageName = "com.example.images";
            app.activityInfo.name = "com.example.images.Picker";
            apps.addResolveInfoForIntent(intent, app);
        }
        controller.enterAnnotationCreationMode(AnnotationTool.IMAGE);
        // A drag is no tap: nothing is picked.
        stroke(100, 200, 100, 150);
        assertNull(shadowOf((Activity) activity.get()).getNextStartedActivityForResult());
        tap(150, 200);
        answerPicker(500, 250, false);
        StampAnnotation image = (StampAnnotation) annotations(1).get(0);
        // The default 250 x 250 box takes the picture's ratio: 250 x 125, centred on the tap.
        assertRect(25, 262.5f, 275, 137.5f, image.getBoundingBox());
        assertEquals(500, image.getBitmap().getWidth());

        controller.enterAnnotationCreationMode(AnnotationTool.CAMERA);
        // Near the top edge: the stamp is moved into the page.
        tap(150, 390);
        answerPicker(40, 40, true);
        StampAnnotation photo = (StampAnnotation) annotations(2).get(1);
        // A square photo fills the square default box, moved down into the page.
        assertRect(25, 400, 275, 150, photo.getBoundingBox());
        // The photo's temporary file is gone; the picture from the gallery is not.
        assertEquals(0, new File(activity.get().getCacheDir(), "pspdfkit-images").list().length);
        assertFalse(ImagePicker.deleteTemporaryFile(activity.get(), Uri.fromFile(new File(folder.getRoot(), "picked.png"))));
        assertTrue(new File(folder.getRoot(), "picked.png").exists());
    }

    @Test
    public void theLicenceRefusesTheCreationModeAndToolsWithoutHandlerLeaveTouchesToThePages() throws Exception {
        show();
        // Through the fragment the licence refuses the mode, so no handler is set and the stroke
        // scrolls the page instead.
        fragment.enterAnnotationCreationMode(AnnotationTool.INK);
        frames(5);
        assertNull(page(0).getModeHost().getCurrentModeHandler());
        stroke(150, 100, 150, 200, 150, 300, 150, 390);
        frames(30);
        int scrolled = documentView().getScrollY();
        assertTrue(scrolled > 0);

        // No tool makes underlines: its handler takes no touch.
        controller.enterAnnotationCreationMode(AnnotationTool.UNDERLINE);
        // Underline gets a NoOpModeHandler, so the touches still reach scrolling.
        assertTrue(controller.handlers.get(0) instanceof NoOpModeHandler);
        stroke(150, 100, 150, 200, 150, 300, 150, 390);
        frames(30);
        assertTrue(documentView().getScrollY() > scrolled);
        controller.exitAnnotationCreationMode();
        // Exiting drops the handlers.
        assertTrue(controller.handlers.isEmpty());
        assertEquals(0, fragment.added.size());
    }
}
