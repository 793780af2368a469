/*
 * Drives a PdfFragment hosted under Robolectric through selecting, moving and resizing
 * annotations, the inspector sheet, the note editor and in-place free text editing, and checks
 * both the annotations' state and the pixels drawn. Each test calls host first, which writes the
 * PDF to a temporary file, opens it and commits the fragment. Later helpers reach the page through
 * documentView and page, and move time forward only through frames, which idles the main looper in
 * 16 ms steps. Touch helpers send synthetic MotionEvents to the document view, while pixel,
 * showsRed and the note icon loop read what it draws. Calls that end in saving an edit run inside
 * refused, which expects the licence exception.
 */
package com.pspdfkit.framework;

import android.graphics.RectF;
import android.widget.SeekBar;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.support.v4.util.Pair;
import android.support.v7.widget.Toolbar;
import android.graphics.Color;
import android.graphics.Canvas;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pspdfkit.TestPdfs;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.LineAnnotation;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationFlags;
import com.pspdfkit.annotations.AnnotationPdfs;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.Commands;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Editing annotations of a shown document (V8): a tap selects, the finger moves and resizes, the
 * inspector sheet and the note and free text editors change them. Annotation editing is not
 * licensed: a tap selects nothing, and the jobs are driven from behind that check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnnotationEditingTest {
    /**
     * JUnit creates a fresh folder for each test and removes it afterwards; host writes the PDF
     * into it so PdfDocument.openDocument can read it through a file Uri.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by host and read by noteEditor and by the share check, so host must run before either of
     * them.
     */
    private FragmentActivity activity;

    /**
     * Shows the annotated page: 300 x 400 points at 1.2 pixels a point, its top 80 pixels down, so
     * PDF (x, y) is view (1.2 x, 80 + 1.2 (400 - y)).
     */
    private PdfFragment host() throws Exception {
        return host(AnnotationPdfs.annotatedPdf());
    }

    private PdfFragment host(byte[] pdf) throws Exception {
        // The file name is fixed, so host can run only once per test: TemporaryFolder.newFile
        // throws when the name already exists.
        File file = TestPdfs.write(folder.newFile("annotated.pdf"), pdf);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The theme is set before the fragment is added because views take their theme when they
        // are inflated.
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        PdfDocument document = PdfDocument.openDocument(activity, Uri.fromFile(file));
        PdfFragment fragment = PdfFragment.newInstance(document, new PdfConfiguration.Builder().build());
        // commitNow attaches the fragment synchronously. The ten frames after it, 160 ms of looper
        // time, let layout and the first page render run before the tests read any views.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "pdf").commitNow();
        frames(10);
        return fragment;
    }

    /**
     * Moves the main looper forward by count times 16 ms, about one display frame each. Gesture
     * timeouts and posted render results only advance through this.
     */
    private static void frames(int count) {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static DocumentView documentView(PdfFragment fragment) {
        // Assumes the document view is the first child of the fragment's root view; with any other
        // layout the cast fails.
        return (DocumentView) ((ViewGroup) fragment.getView()).getChildAt(0);
    }

    /** A tap on the document view, and the wait that tells it from a double tap. */
    private static void tap(PdfFragment fragment, float x, float y) {
        View view = documentView(fragment);
        // Down and up share downTime and are 20 ms apart, which the view reads as a single short
        // press.
        long downTime = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 20, MotionEvent.ACTION_UP, x, y, 0));
        // 30 frames are 480 ms of looper time.
        frames(30);
    }

    /** A finger dragged over the document view in steps. */
    private static void drag(PdfFragment fragment, float x0, float y0, float x1, float y1) {
        View view = documentView(fragment);
        long downTime = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Sends four MOVE events at quarter steps, one frame apart so their event times advance. A
        // drag from (180, 380) to (204, 416) sends (186, 389), (192, 398), (198, 407) and (204,
        // 416).
        for (int i = 1; i <= 4; i++) {
            frames(1);
            view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        }
        // UP lands at the end point, and ten frames follow so the edit is applied and redrawn
        // before the caller reads it.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
        frames(10);
    }

    private static PageLayout page(PdfFragment fragment) {
        // Page index 0 is the only page the tests use.
        return documentView(fragment).getPageLayout(0);
    }

    /** Records the editing mode's enter and change, with the selected annotation's type, and exit. */
    static AnnotationManager.OnAnnotationEditingModeChangeListener recordingEditingModes(final List<String> events) {
        // Package visible so that AnnotationViewsTest records the same strings. Entries appear in
        // events in the order the callbacks fire.
        return new AnnotationManager.OnAnnotationEditingModeChangeListener() {
            @Override
            public void onEnterAnnotationEditingMode(@NonNull AnnotationEditingController controller) {
                events.add("enter " + controller.getCurrentlySelectedAnnotation().getType());
            }

            @Override
            public void onChangeAnnotationEditingMode(@NonNull AnnotationEditingController controller) {
                events.add("change " + controller.getCurrentlySelectedAnnotation().getType());
            }

            @Override
            public void onExitAnnotationEditingMode(@NonNull AnnotationEditingController controller) {
                events.add("exit");
            }
        };
    }

    @Test
    public void aTapSelectsWhatTheLicenceAllowsTheFingerMovesAndResizesItAndATapBesideEndsIt() throws Exception {
        PdfFragment fragment = host();
        final List<String> events = new ArrayList<>();
        fragment.getAnnotationManager().addOnAnnotationEditingModeChangeListener(recordingEditingModes(events));
        // Index 1 of page 0 is taken as the square; the tests rely on the order the provider
        // returns for this PDF, with 0 the highlight, 2 the note and 3 the line.
        Annotation square = fragment.getDocument().getAnnotationProvider().getAnnotations(0).get(1);
        // Kept so the box after the move can be compared with the box before it.
        RectF box = square.getBoundingBox();

        // The square's middle: PDF (150, 150) is view (180, 380). Annotation editing is not
        // licensed: neither a tap nor the host selects it.
        tap(fragment, 180, 380);
        // Asking the fragment directly also leaves the page editor without views and the listener
        // without events.
        fragment.enterAnnotationEditingMode(square);
        frames(5);
        assertTrue(page(fragment).getPageEditor().getAnnotationViews().isEmpty());
        assertEquals(new ArrayList<String>(), events);

        // Behind the check: selected as the annotation tools select what they made.
        assertTrue("the page shows the square's left side", showsRed(fragment, 122, true));
        // Selecting through the page editor fires the listener's enter, which the final event list
        // shows as enter SQUARE.
        page(fragment).getPageEditor().selectAnnotations(square);
        frames(5);
        assertEquals(square, page(fragment).getPageEditor().getAnnotationViews().get(0).getAnnotation());

        // Dragged 24 pixels right and 36 down: 20 points right and 30 down; it is drawn at its new
        // place only (the page render leaves it out while it is edited).
        drag(fragment, 180, 380, 204, 416);
        // Top and bottom both drop by 30 because PDF y grows upward while view y grows downward.
        assertEquals(new RectF(box.left + 20, box.top - 30, box.right + 20, box.bottom - 30), square.getBoundingBox());
        // Column 122 is PDF x of about 101.7, and rows 370 to 390 are PDF y from about 158 down to
        // 142. After the 20 point move no red may remain there, and showsRed waits until none
        // does.
        assertFalse("drawn at its old place", showsRed(fragment, 122, false));

        // The bottom right handle dragged out grows the square to its right and down.
        View selection = ((View) page(fragment).getPageEditor().getAnnotationViews().get(0).getView().getParent());
        // The annotation view's parent is the selection view, whose handlePoints are in its own
        // coordinates.
        AnnotationSelectionView selectionView = (AnnotationSelectionView) selection;
        // Adding the page's and the selection's offsets turns the handle point into document view
        // coordinates, the space that drag dispatches in.
        float handleX = page(fragment).getLeft() + selection.getLeft() + selectionView.handlePoints.get(AnnotationSelectionView.ResizeHandle.BOTTOM_RIGHT).x;
        float handleY = page(fragment).getTop() + selection.getTop() + selectionView.handlePoints.get(AnnotationSelectionView.ResizeHandle.BOTTOM_RIGHT).y;
        RectF moved = square.getBoundingBox();
        // 12 and 60 pixels are 10 and 50 points. The right edge moves out by 10, and the bottom
        // moves 50 down, which is minus 50 in PDF y.
        drag(fragment, handleX, handleY, handleX + 12, handleY + 60);
        RectF resized = square.getBoundingBox();
        // Left and top stay fixed within half a point; right and bottom are allowed a point of
        // slack.
        assertEquals(moved.left, resized.left, 0.5f);
        assertEquals(moved.top, resized.top, 0.5f);
        assertEquals(moved.right + 10, resized.right, 1f);
        assertEquals(moved.bottom - 50, resized.bottom, 1f);

        // A tap beside it ends the selection, and saving the change needs the editing licence.
        try {
            // View (300, 200) is PDF (250, 300). Ending the selection there saves the square, and
            // the save throws.
            tap(fragment, 300, 200);
            fail("annotation editing is licensed");
        } catch (InvalidPSPDFKitLicenseException expected) {
            // The throw leaves the square marked as modified in memory.
            assertTrue(square.isModified());
        }
        assertTrue(page(fragment).getPageEditor().getAnnotationViews().isEmpty());
        // There is one enter and one exit only: the earlier tap and enterAnnotationEditingMode
        // recorded nothing, and moving and resizing fired no change.
        assertEquals(Arrays.asList("enter SQUARE", "exit"), events);
    }
    /** Whether the view shows red on the column x from y 370 to 390, waiting up to 10 s for it to show so. */
    private static boolean showsRed(PdfFragment fragment, int x, boolean expected) throws Exception {
        // Polls once per frame plus 10 ms of real time, because pages render on other threads. It
        // returns the last reading, so on a timeout it returns the opposite of expected.
        long end = System.currentTimeMillis() + 10000;
        boolean red;
        do {
            frames(1);
            Thread.sleep(10);
            red = false;
            // Scans 20 rows. A pixel counts as red when its red channel is above 200 and its green
            // below 80; blue is not checked.
            for (int y = 370; y < 390; y++) {
                int pixel = pixel(fragment.getView(), x, y);
                red |= Color.red(pixel) > 200 && Color.green(pixel) < 80;
            }
        } while (red != expected && System.currentTimeMillis() < end);
        return red;
    }

    /** Runs a pick whose saving the annotation editing licence refuses. */
    private static void refused(Runnable pick) {
        // Fails the test if the pick completes without the licence exception; any other exception
        // propagates unchanged.
        try {
            pick.run();
            fail("annotation editing is licensed");
        } catch (InvalidPSPDFKitLicenseException expected) {
            // The pick changed the annotation; writing it to the document is refused.
        }
    }

    /** Listens for the editing controller of the selection. */
    private static AnnotationEditingController[] editingController(PdfFragment fragment) {
        // A one-element array lets the anonymous listener publish the controller. It is set on
        // enter, left alone on change and cleared on exit, so it is null while nothing is
        // selected.
        final AnnotationEditingController[] controller = new AnnotationEditingController[1];
        fragment.getAnnotationManager().addOnAnnotationEditingModeChangeListener(new AnnotationManager.OnAnnotationEditingModeChangeListener() {
            @Override
            public void onEnterAnnotationEditingMode(@NonNull AnnotationEditingController editing) {
                controller[0] = editing;
            }

            @Override
            public void onChangeAnnotationEditingMode(@NonNull AnnotationEditingController editing) {
            }

            @Override
            public void onExitAnnotationEditingMode(@NonNull AnnotationEditingController editing) {
                controller[0] = null;
            }
        });
        return controller;
    }

    /** The row of choices of an inspector picker: its second child. */
    private static ViewGroup choices(View sheet, int pickerId) {
        // The choices are the picker's child 1. When that row is a HorizontalScrollView, its
        // single child holds the choices instead.
        View row = ((ViewGroup) sheet.findViewById(pickerId)).getChildAt(1);
        return (ViewGroup) (row instanceof HorizontalScrollView ? ((ViewGroup) row).getChildAt(0) : row);
    }

    @Test
    public void theInspectorSheetPicksTheSelectedAnnotationsColourThicknessBorderAndLineEnds() throws Exception {
        PdfFragment fragment = host();
        AnnotationEditingController[] editing = editingController(fragment);
        List<Annotation> annotations = fragment.getDocument().getAnnotationProvider().getAnnotations(0);
        final Annotation square = annotations.get(1);
        page(fragment).getPageEditor().selectAnnotations(square);
        // The square has properties to pick, unlike the note checked at the end.
        assertTrue(editing[0].shouldDisplayPicker());
        // Opens the sheet; the 20 frames run before the sheet is looked up and its visibility is
        // read.
        editing[0].toggleAnnotationInspector();
        frames(20);
        final View sheet = fragment.getView().findViewById(R.id.pspdf__bottom_sheet_layout);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        // A square also gets a fill colour picker.
        assertNotNull(sheet.findViewById(R.id.pspdf__annotation_inspector_view_fill_color_picker));

        // The colour picker's first row of swatches.
        final ViewGroup colors = (ViewGroup) choices(sheet, R.id.pspdf__annotation_inspector_view_foreground_color_picker).getChildAt(0);
        // Swatch 2 of the first row sets colorPalette[2]. The change stays on the annotation even
        // though saving it throws.
        refused(() -> colors.getChildAt(2).performClick());
        assertEquals(AnnotationUtils.colorPalette[2], square.getColor());
        final SeekBar thickness = (SeekBar) ((ViewGroup) sheet.findViewById(R.id.pspdf__annotation_inspector_view_thickness_picker)).getChildAt(1);
        assertEquals("3 pt on a slider from 1 pt", 2, thickness.getProgress());
        // The slider starts at 1 pt, so progress 7 is 8 pt, just as progress 2 was 3 pt.
        refused(() -> thickness.setProgress(7));
        assertEquals(8f, square.getBorderWidth(), 0f);
        final ViewGroup borders = choices(sheet, R.id.pspdf__annotation_inspector_view_border_style_picker);
        assertTrue("dashes [2, 1] are no preset: the first is marked", borders.getChildAt(0).isSelected());
        // Preset 3 sets a dash array of [3, 3].
        refused(() -> borders.getChildAt(3).performClick());
        assertEquals(BorderStyle.DASHED, square.getBorderStyle());
        assertEquals(Arrays.asList(3, 3), square.getBorderDashArray());
        // The picked preset is drawn on a background of the line's colour.
        View solid = borders.getChildAt(0);
        View picked = borders.getChildAt(3);
        // At x 5 and mid height, an unpicked preset is transparent and the picked one is opaque
        // 0xFF424242.
        assertEquals(0, Color.alpha(pixel(solid, 5, solid.getHeight() / 2)));
        assertEquals(0xFF424242, pixel(picked, 5, picked.getHeight() / 2));

        // The line's ends; the page editor lets go of the square without saving it.
        page(fragment).getPageEditor().deselectAnnotations(false, false, false);
        frames(20);
        // Index 3 of the page's annotations is the line.
        final Annotation line = annotations.get(3);
        page(fragment).getPageEditor().selectAnnotations(line);
        editing[0].toggleAnnotationInspector();
        frames(20);
        final ViewGroup starts = choices(sheet, R.id.pspdf__annotation_inspector_view_line_start_picker);
        // Line end choices are laid out by LineEndType ordinal, so the end picker marks
        // OPEN_ARROW, the line's current end.
        assertTrue(choices(sheet, R.id.pspdf__annotation_inspector_view_line_end_picker).getChildAt(LineEndType.OPEN_ARROW.ordinal()).isSelected());
        // Picking CIRCLE for the start changes only the first value of the pair.
        refused(() -> starts.getChildAt(LineEndType.CIRCLE.ordinal()).performClick());
        assertEquals(new Pair<>(LineEndType.CIRCLE, LineEndType.OPEN_ARROW), ((LineAnnotation) line).getLineEnds());

        // Notes have no properties to pick; the inspector takes no translucent colours.
        page(fragment).getPageEditor().deselectAnnotations(false, false, false);
        // Index 2 is the note.
        page(fragment).getPageEditor().selectAnnotations(annotations.get(2));
        assertFalse(editing[0].shouldDisplayPicker());
        page(fragment).getPageEditor().deselectAnnotations(false, false, false);
        // Alpha 0x80 is 128 of 255. The inspector throws when it opens on this colour, with a
        // message that contains "transparent".
        annotations.get(0).setColor(0x80FFFF00);
        page(fragment).getPageEditor().selectAnnotations(annotations.get(0));
        try {
            editing[0].toggleAnnotationInspector();
            fail("a translucent colour");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("transparent"));
        }
    }

    private static int pixel(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }
    private NoteAnnotationEditor noteEditor() {
        frames(10);
        return (NoteAnnotationEditor) activity.getSupportFragmentManager().findFragmentByTag("PSPDFKit.AnnotationEditor");
    }

    private static MenuItem menuItem(NoteAnnotationEditor editor, int id) {
        return ((Toolbar) editor.getView().findViewById(R.id.pspdf__note_annotation_editor_toolbar)).getMenu().findItem(id);
    }

    private static void click(NoteAnnotationEditor editor, int id) {
        ((Toolbar) editor.getView().findViewById(R.id.pspdf__note_annotation_editor_toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void aTappedNoteIsReadInItsEditorWhichChangesSharesAndClearsIt() throws Exception {
        final PdfFragment fragment = host();
        List<Annotation> annotations = fragment.getDocument().getAnnotationProvider().getAnnotations(0);
        final NoteAnnotation note = (NoteAnnotation) annotations.get(2);

        // The note is drawn as its icon (the page render leaves notes out), in the "Key" icon's colour.
        int key = BitmapFactory.decodeResource(fragment.getResources(), R.drawable.pspdf__note_icon_key).getPixel(12, 12);
        RectF box = note.getBoundingBox();
        // The note's centre at PDF (cx, cy) lands on (1.2 cx, 80 + 1.2 (400 - cy)), rounded to
        // whole pixels.
        int x = Math.round(1.2f * box.centerX());
        int y = Math.round(80 + 1.2f * (400 - box.centerY()));
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 s of real time for the icon to be drawn at that pixel.
        while (pixel(fragment.getView(), x, y) != key && System.currentTimeMillis() < end) {
            frames(1);
            Thread.sleep(10);
        }
        assertEquals(key, pixel(fragment.getView(), x, y));
        // 40 pixels below the centre, about 33 points, the page is white.
        assertEquals(Color.WHITE, pixel(fragment.getView(), x, y + 40));
        // Without the editing licence, a tap opens it read only.
        tap(fragment, x, y);
        NoteAnnotationEditor editor = noteEditor();
        EditText contents = (EditText) editor.getView().findViewById(R.id.pspdf__note_annotation_editor_contents);
        assertEquals("Call Bob", contents.getText().toString());
        // Read only shows as a disabled text field and as hidden edit and delete items.
        assertFalse(contents.isEnabled());
        assertFalse(menuItem(editor, R.id.pspdf__note_annotation_editor_toolbar_edit).isVisible());
        assertFalse(menuItem(editor, R.id.pspdf__note_annotation_editor_toolbar_delete).isVisible());
        // A tap outside (cancel) closes it once.
        final AnnotationEditorFragment.EditorDismissListener listener = editor.editorListener;
        final List<Boolean> closed = new ArrayList<>();
        editor.editorListener = (fragment1, modified) -> {
            closed.add(modified);
            listener.onEditorFragmentDismissed(fragment1, modified);
        };
        // cancel is used rather than dismiss, the same path a tap outside the dialog takes, and
        // exactly one close is recorded.
        editor.getDialog().cancel();
        frames(5);
        assertEquals(1, closed.size());

        // Behind the check: the command that the note tool sends opens it for editing.
        fragment.getEventBus().post(new Commands.ShowAnnotationEditor(note, false));
        final NoteAnnotationEditor editable = noteEditor();
        contents = (EditText) editable.getView().findViewById(R.id.pspdf__note_annotation_editor_contents);
        // Typing writes the contents to the note at once, before the editor closes.
        contents.setText("Call Bob at 5");
        assertEquals("Call Bob at 5", note.getContents());
        // The edit item reveals the icon and colour pickers.
        click(editable, R.id.pspdf__note_annotation_editor_toolbar_edit);
        frames(20);
        ViewGroup pickers = (ViewGroup) editable.getView().findViewById(R.id.pspdf__note_annotation_editor_pickers);
        assertEquals(View.VISIBLE, pickers.getVisibility());
        // Rows of six icons, the last with Key (the note's icon, marked), then the colours.
        assertTrue(((ViewGroup) pickers.getChildAt(2)).getChildAt(0).isSelected());
        ((ViewGroup) pickers.getChildAt(0)).getChildAt(0).performClick();
        // The first icon of row 0 is Comment.
        assertEquals("Comment", note.getIconName());
        // The colour swatches sit three containers deep inside child 3.
        ViewGroup colors = (ViewGroup) ((ViewGroup) ((ViewGroup) pickers.getChildAt(3)).getChildAt(0)).getChildAt(0);
        colors.getChildAt(1).performClick();
        assertEquals(AnnotationUtils.inkColorPalette[1], note.getColor());
        // The picked colour also becomes the note tool's colour in the fragment's annotation
        // preferences.
        assertEquals(AnnotationUtils.inkColorPalette[1], fragment.getAnnotationPreferences().getColor(AnnotationTool.NOTE));
        click(editable, R.id.pspdf__note_annotation_editor_toolbar_share);
        // Share starts a chooser; the shared text is in the EXTRA_TEXT of the intent it wraps.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Call Bob at 5", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // Closing saves the changes, which the licence refuses.
        refused(() -> {
            editable.dismiss();
            frames(5);
        });

        // Clear empties the comment of other annotations, unless it may not be edited; Delete would
        // remove a note, which the licence refuses (and the tap goes on).
        final Annotation line = annotations.get(3);
        // With LOCKEDCONTENTS set on the line, its editor disables the delete item.
        line.setContents("Fixed");
        line.setFlags(EnumSet.of(AnnotationFlags.LOCKEDCONTENTS));
        fragment.getEventBus().post(new Commands.ShowAnnotationEditor(line, false));
        final NoteAnnotationEditor locked = noteEditor();
        assertFalse(menuItem(locked, R.id.pspdf__note_annotation_editor_toolbar_delete).isEnabled());
        refused(() -> {
            locked.dismiss();
            frames(5);
        });
        final Annotation highlight = annotations.get(0);
        fragment.getEventBus().post(new Commands.ShowAnnotationEditor(highlight, false));
        final NoteAnnotationEditor comment = noteEditor();
        ((EditText) comment.getView().findViewById(R.id.pspdf__note_annotation_editor_contents)).setText("Check this");
        // For an annotation that is not a note, the delete item is titled Clear.
        assertEquals("Clear", menuItem(comment, R.id.pspdf__note_annotation_editor_toolbar_delete).getTitle().toString());
        refused(() -> {
            click(comment, R.id.pspdf__note_annotation_editor_toolbar_delete);
            frames(5);
        });
        // The comment is emptied even though saving it was refused.
        assertEquals("", highlight.getContents());
        fragment.getEventBus().post(new Commands.ShowAnnotationEditor(note, false));
        // This call is not inside refused: the delete runs without any exception reaching the
        // test, and the note is still listed afterwards.
        click(noteEditor(), R.id.pspdf__note_annotation_editor_toolbar_delete);
        frames(5);
        assertTrue(fragment.getDocument().getAnnotationProvider().getAnnotations(0).contains(note));
        // saveIfModified returns false here.
        assertFalse(fragment.getDocument().saveIfModified());
    }
    /** A 300 x 400 page with a free text "Hello" in red 12 pt at (100, 250)-(220, 290). */
    private static byte[] freeTextPdf() throws Exception {
        // try-with-resources closes the PDFBox document once its bytes have been taken.
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(300, 400));
            document.addPage(page);
            PDAnnotationMarkup freeText = new PDAnnotationMarkup();
            freeText.getCOSObject().setName(COSName.SUBTYPE, PDAnnotationMarkup.SUB_TYPE_FREETEXT);
            // PDRectangle takes the lower left x and y, then width and height, so this box runs
            // from (100, 250) to (220, 290).
            freeText.setRectangle(new PDRectangle(100, 250, 120, 40));
            freeText.setContents("Hello");
            // The default appearance string sets size 12 and fill colour 1 0 0. The view later
            // reads these back as 14.4 px and red.
            freeText.getCOSObject().setString(COSName.DA, "/Helv 12 Tf 1 0 0 rg");
            // Builds the appearance stream from that string, for the page to draw.
            freeText.constructAppearances(document);
            page.getAnnotations().add(freeText);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }

    @Test
    public void selectedFreeTextIsEditedInPlaceAndWrittenBackWhenItsSelectionEnds() throws Exception {
        PdfFragment fragment = host(freeTextPdf());
        final FreeTextAnnotation freeText = (FreeTextAnnotation) fragment.getDocument().getAnnotationProvider().getAnnotations(0).get(0);
        RectF box = freeText.getBoundingBox();
        // Selecting a free text puts its view into edit mode straight away, with no tap needed.
        page(fragment).getPageEditor().selectAnnotations(freeText);
        frames(5);
        FreeTextAnnotationView view = (FreeTextAnnotationView) page(fragment).getPageEditor().getAnnotationViews().get(0);
        assertEquals("Hello", view.getText().toString());
        assertTrue("in edit mode", view.hasFocus());
        assertEquals("12 pt at 1.2 pixels a point", 14.4f, view.getTextSize(), 0.01f);
        assertEquals("the text colour of its appearance", Color.RED, view.getCurrentTextColor());

        // Text set on the view reaches the annotation's contents immediately.
        view.setText("Hello there");
        assertEquals("Hello there", freeText.getContents());
        // View (60, 500) is PDF (50, 50), off the free text. The tap ends the selection, and the
        // save throws.
        refused(() -> tap(fragment, 60, 500));
        assertFalse(view.hasFocus());
        // Editing the text leaves the size and the box as they were loaded.
        assertEquals(12f, freeText.getTextSize(), 0.01f);
        assertEquals(box, freeText.getBoundingBox());
    }
}
