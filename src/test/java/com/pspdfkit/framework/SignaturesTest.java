/*
 * Drives the signature UI under Robolectric on a 360x640dp portrait mdpi screen. It covers the
 * signature layout's drawing canvas and saved list, the signer popup, the signing password dialog,
 * the validation info view, and a tap on a real PDF signature field shown in a PdfFragment. Each
 * test builds a fresh activity, pushes touches, clicks and key events straight into views, then
 * steps the paused main looper with idle so posted work and animations finish before asserting.
 * The Events listener records what the layout reports, in order. The find helpers locate views
 * either in the activity or in separate popup windows.
 */
package com.pspdfkit.framework;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.TestPdfs;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.framework.ui.dialog.signatures.SignatureCanvasView;
import com.pspdfkit.framework.ui.dialog.signatures.SignatureControllerView;
import com.pspdfkit.framework.ui.dialog.signatures.SignerChip;
import com.pspdfkit.signatures.Signature;
import com.pspdfkit.signatures.SignatureManager;
import com.pspdfkit.signatures.ValidationStatus;
import com.pspdfkit.signatures.signers.Signer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drawing, keeping and listing signatures, picking a signer, the signing password and the validation info. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-port-mdpi")
public class SignaturesTest {
    /**
     * JUnit creates and deletes this folder around each test; the field-signature test writes its
     * generated PDF here.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** What the signature layout tells its listener. */
    static final class Events implements SignatureLayout.SignatureListener {
        /**
         * Callback labels in arrival order; tests assert on positions, so each callback adds
         * exactly one entry.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Signatures in the order they were reported; a deletion appends every deleted one, so
         * this list can grow faster than events.
         */
        final List<Signature> signatures = new ArrayList<>();

        @Override
        public void onClose() {
            events.add("close");
        }

        @Override
        public void onSignatureAdded(Signature signature) {
            events.add("added");
            signatures.add(signature);
        }

        @Override
        public void onSignatureRemoved(Signature signature) {
            // The tests expect "picked" here after a saved signature is tapped or a drawn one is
            // accepted with the store switch off.
            events.add("picked");
            signatures.add(signature);
        }

        @Override
        public void onSignaturesDeleted(List<Signature> deleted) {
            events.add("deleted " + deleted.size());
            signatures.addAll(deleted);
        }
    }

    /**
     * Attaches a new layout full-size as the activity's content and runs pending looper work so
     * its children exist and are laid out before the caller inspects them; an empty item list
     * makes the layout open on the drawing canvas.
     */
    static SignatureLayout show(Activity activity, Events events, List<Signature> items) {
        SignatureLayout layout = new SignatureLayout(activity);
        layout.setListener(events);
        layout.setItems(items);
        activity.setContentView(layout, new FrameLayout.LayoutParams(-1, -1));
        idle(0);
        return layout;
    }

    static void idle(int ms) {
        // Advances the paused main looper's clock by ms and runs what became due; the second call
        // then runs anything those tasks posted with no delay. With ms = 0 only already pending
        // work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View view, long downTime, int action, float x, float y) {
        // All events of one gesture must share the caller's downTime; the event time is the
        // current uptime, meta state is 0 and coordinates are relative to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** The views of the windows shown over the activity (popups). */
    static <T extends View> T findInPopups(Class<T> type) {
        // Walks every root the window manager tracks, in the order it returns their names, and
        // returns the first match; null when no window holds the type.
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            T found = find(WindowManagerGlobal.getInstance().getRootView(name), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view of the type in the tree. */
    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, testing the view itself before its children, so an outer match wins over a
        // nested one; null if nothing matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aDrawnSignatureIsAcceptedWithItsColourAndSigner() {
        // Zoe is registered before Ada, so the Ada-first order asserted below is not simply
        // registration order.
        SignatureManager.addSigner("zoe", new Signer("Zoe"));
        SignatureManager.addSigner("ada", new Signer("Ada"));
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Events events = new Events();
        // No saved signatures: the layout opens on the canvas.
        SignatureLayout layout = show(activity, events, Collections.<Signature>emptyList());
        AddSignatureView add = layout.addSignatureView;
        assertEquals(View.VISIBLE, add.getVisibility());
        View accept = add.findViewById(R.id.pspdf__signature_fab_accept_edited_signature);
        assertEquals(View.GONE, accept.getVisibility());

        // A stroke from the top left down to the right; the accept button shows.
        SignatureCanvasView canvas = add.signatureCanvasView;
        long downTime = SystemClock.uptimeMillis();
        touch(canvas, downTime, MotionEvent.ACTION_DOWN, 20, 20);
        touch(canvas, downTime, MotionEvent.ACTION_MOVE, 60, 40);
        touch(canvas, downTime, MotionEvent.ACTION_UP, 100, 60);
        // Lets the UI react to the finished stroke before the accept button is checked.
        idle(300);
        assertEquals(View.VISIBLE, accept.getVisibility());

        // Red ink: the colour picker opens (hiding the store switch) and closes on a colour.
        SignatureControllerView colors = add.findViewById(R.id.pspdf__signature_controller_view);
        // The first child opens the colour picker; the third is the colour whose value is asserted
        // on the canvas below.
        colors.getChildAt(0).performClick();
        idle(200);
        Switch store = add.findViewById(R.id.pspdf__signature_store_switch);
        assertEquals(View.GONE, store.getVisibility());
        colors.getChildAt(2).performClick();
        idle(200);
        assertEquals(View.VISIBLE, store.getVisibility());
        assertEquals(0xFFF44336, canvas.getInkColor());

        // The signer chip opens the signers, Ada before Zoe; the chosen one is on the chip and first.
        SignerChip chip = add.findViewById(R.id.pspdf__signature_signer_chip);
        assertEquals("Select signer", chip.getText().toString());
        chip.performClick();
        idle(0);
        // The signer list lives in its own popup window, not under the layout, so it is reached
        // through findInPopups.
        RecyclerView signers = find(findInPopups(SignerListPopup.class), RecyclerView.class);
        assertEquals("Ada", ((TextView) signers.getChildAt(0)).getText().toString());
        // With Ada first, index 1 is Zoe.
        signers.getChildAt(1).performClick();
        idle(0);
        assertEquals("Zoe", chip.getText().toString());
        chip.performClick();
        idle(0);
        SignerListPopup popup = findInPopups(SignerListPopup.class);
        // On reopening, the chosen signer is shown first with its own row type,
        // SelectedSignerView.
        assertTrue(find(popup, RecyclerView.class).getChildAt(0) instanceof SelectedSignerView);

        // With the store switch on, accepting reports onSignatureAdded.
        store.setChecked(true);
        accept.performClick();
        assertEquals(Arrays.asList("added"), events.events);
        Signature signature = events.signatures.get(0);
        assertEquals(0xFFF44336, signature.getInkColor());
        // The test never sets a width, so 4 is the value the layout applies.
        assertEquals(4f, signature.getLineWidth(), 0f);
        assertEquals("zoe", signature.getSignerIdentifier());
        // Moved to x = 0 and flipped: the stroke starts at the left, at the top (y up).
        List<PointF> line = signature.getLines().get(0);
        // The smallest x of the stroke, 20, is subtracted from every point, so the first point
        // lands on x = 0.
        assertEquals(0f, line.get(0).x, 0.01f);
        // The stroke's y values were 20, 40 and 60 with y pointing down; flipped against the
        // lowest point 60, the first point lies 60 - 20 = 40 above it, and the expectation scales
        // that by 200 over the canvas height; the last point, y = 60, becomes 0.
        assertEquals(40f * 200 / canvas.getHeight(), line.get(0).y, 0.01f);
        assertEquals(0f, line.get(line.size() - 1).y, 0.01f);

        // Without storing it, the drawn signature is only picked.
        store.setChecked(false);
        // The canvas still holds the stroke, so accepting again reports the same drawing, this
        // time as a pick.
        accept.performClick();
        assertEquals("picked", events.events.get(1));
    }

    @Test
    public void savedSignaturesAreListedPickedSelectedAndDeleted() {
        SignatureManager.addSigner("ada", new Signer("Ada"));
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Signature.create takes ink colour, line width, the strokes and the signer identifier;
        // byAda names a registered signer, unsigned has none.
        Signature byAda = Signature.create(Color.BLUE, 4f, Arrays.asList(Arrays.asList(new PointF(0, 0), new PointF(50, 20))), "ada");
        Signature unsigned = Signature.create(Color.BLACK, 4f, Arrays.asList(Arrays.asList(new PointF(0, 10), new PointF(30, 0))), null);
        Events events = new Events();
        SignatureLayout layout = show(activity, events, Arrays.asList(byAda, unsigned));
        RecyclerView list = layout.findViewById(R.id.pspdf__signature_items_list);
        View addButton = layout.findViewById(R.id.pspdf__signature_fab_add_new_signature);
        View deleteButton = layout.findViewById(R.id.pspdf__signature_fab_delete_selected_signatures);
        // With two saved signatures the layout opens on the list, one row each, not on the canvas.
        assertEquals(2, list.getChildCount());
        assertEquals(View.VISIBLE, addButton.getVisibility());
        assertEquals(View.GONE, deleteButton.getVisibility());
        // The chip shows a known signer only.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.pspdf__signer_chip).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.pspdf__signer_chip).getVisibility());

        // A tap picks a signature.
        list.getChildAt(1).performClick();
        assertEquals(Arrays.asList("picked"), events.events);
        assertEquals(unsigned, events.signatures.get(0));

        // A long press selects: the row is checked and the delete button replaces the add button.
        list.getChildAt(0).performLongClick();
        // Waits for the selection change to reach the buttons before their visibilities are read.
        idle(300);
        assertTrue(((SignatureListItemView) list.getChildAt(0)).isChecked());
        assertEquals(View.VISIBLE, deleteButton.getVisibility());
        assertEquals(View.GONE, addButton.getVisibility());

        // The selection survives recreation.
        Parcelable state = layout.onSaveInstanceState();
        // State is taken from the original and given to a new layout before it is attached; only
        // after it becomes content and the looper runs is its first row checked.
        SignatureLayout restored = new SignatureLayout(activity);
        restored.onRestoreInstanceState(state);
        activity.setContentView(restored, new FrameLayout.LayoutParams(-1, -1));
        idle(0);
        RecyclerView restoredList = restored.findViewById(R.id.pspdf__signature_items_list);
        assertTrue(((SignatureListItemView) restoredList.getChildAt(0)).isChecked());
        // The original goes back in as content so the delete below acts on the layout whose
        // listener is events.
        activity.setContentView(layout, new FrameLayout.LayoutParams(-1, -1));
        idle(0);

        deleteButton.performClick();
        idle(300);
        assertEquals("deleted 1", events.events.get(1));
        // Index 1 because index 0 already holds the earlier pick of unsigned.
        assertEquals(byAda, events.signatures.get(1));
        assertEquals(View.VISIBLE, addButton.getVisibility());
        assertEquals(View.GONE, deleteButton.getVisibility());

        // Add opens the canvas; back returns to the list and clears the drawing; back again closes.
        addButton.performClick();
        idle(400);
        assertEquals(View.VISIBLE, layout.addSignatureView.getVisibility());
        assertEquals(View.GONE, addButton.getVisibility());
        long downTime = SystemClock.uptimeMillis();
        touch(layout.addSignatureView.signatureCanvasView, downTime, MotionEvent.ACTION_DOWN, 20, 20);
        touch(layout.addSignatureView.signatureCanvasView, downTime, MotionEvent.ACTION_UP, 40, 20);
        // Only ACTION_DOWN is sent; that alone takes the layout from the canvas back to the list.
        layout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(400);
        assertEquals(View.GONE, layout.addSignatureView.getVisibility());
        // strokes is read directly to prove the drawing was cleared, not just hidden.
        assertTrue(layout.addSignatureView.signatureCanvasView.strokes.isEmpty());
        assertEquals(View.VISIBLE, addButton.getVisibility());
        layout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With the canvas gone, back on the list reaches onClose, the last event.
        assertEquals("close", events.events.get(events.events.size() - 1));
    }

    @Test
    public void signingPasswordAndValidationInfo() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final List<String> answers = new ArrayList<>();
        // The dialog is used without being shown; its views are reached through findViewById and
        // its passwordField.
        SigningPasswordDialog passwordDialog = new SigningPasswordDialog(activity);
        passwordDialog.setListener(new SigningPasswordDialog.PasswordListener() {
            @Override
            public void onPasswordEntered(String password) {
                answers.add(password);
            }

            @Override
            public void onPasswordCanceled() {
                answers.add("cancelled");
            }
        });
        View sign = passwordDialog.findViewById(R.id.pspdf__signature_sign_button);
        // Whitespace-only input keeps the sign button disabled.
        passwordDialog.passwordField.setText("   ");
        assertFalse(sign.isEnabled());
        // The leading space shows the password is handed on untrimmed, as the expected list
        // confirms.
        passwordDialog.passwordField.setText(" secret");
        assertTrue(sign.isEnabled());
        sign.performClick();
        passwordDialog.findViewById(R.id.pspdf__signature_sign_cancel).performClick();
        // The sign click and the cancel click each produce one answer, in that order.
        assertEquals(Arrays.asList(" secret", "cancelled"), answers);

        final List<SignatureInfoDialogView> dismissed = new ArrayList<>();
        SignatureInfoDialogView info = new SignatureInfoDialogView(activity, new SignatureInfoDialogView.OnDismissListener() {
            @Override
            public void onDismiss(SignatureInfoDialogView view) {
                dismissed.add(view);
            }
        });
        // Each status sets both the title text and its colour; the assertions check them one after
        // another.
        info.setStatus(ValidationStatus.VALID);
        assertEquals("\u2714 The signature is valid.", info.titleView.getText().toString());
        assertEquals(Color.WHITE, info.titleView.getCurrentTextColor());
        info.setStatus(ValidationStatus.WARNING);
        assertEquals("\u26A0\uFE0E The signature is valid, with warnings.", info.titleView.getText().toString());
        assertEquals(Color.BLACK, info.titleView.getCurrentTextColor());
        info.setStatus(ValidationStatus.ERROR);
        assertEquals("\u2718 The signature is invalid.", info.titleView.getText().toString());
        // Running SignatureInfoDialogView$2 on the view leaves the throbber INVISIBLE, which hides
        // it but keeps its space in the layout.
        new SignatureInfoDialogView$2(info).run();
        assertEquals(View.INVISIBLE, info.throbberView.getVisibility());
        // The positive button dismisses through the listener, which receives the view itself.
        info.findViewById(R.id.pspdf__positive_button).performClick();
        assertEquals(Collections.singletonList(info), dismissed);
    }

    /** A tap in the middle of the box (PDF coordinates) on the fragment's first page. */
    static void tap(PdfFragment fragment, RectF box) {
        // The fragment's first child is used as the DocumentView, and getPageLayout(0) gives the
        // view of page 0.
        View documentView = ((ViewGroup) fragment.getView()).getChildAt(0);
        PageLayout page = ((DocumentView) documentView).getPageLayout(0);
        // For the field box RectF(50, 160, 250, 100) the centre is (150, 130) in PDF units.
        float[] point = {box.centerX(), box.centerY()};
        // computeMatrix(null) maps PDF points to the page view's pixels; adding the page's offset
        // and subtracting the document view's scroll gives coordinates in the document view, where
        // touch delivers them.
        page.computeMatrix(null).mapPoints(point);
        float x = point[0] + page.getLeft() - documentView.getScrollX();
        float y = point[1] + page.getTop() - documentView.getScrollY();
        long downTime = SystemClock.uptimeMillis();
        touch(documentView, downTime, MotionEvent.ACTION_DOWN, x, y);
        touch(documentView, downTime, MotionEvent.ACTION_UP, x, y);
        // A down and up at the same spot form a tap; the 500 ms let it resolve and any popup open.
        idle(500);
    }

    /** Waits until the fragment was handed the number of annotations and the licence refused the last. */
    static void refused(final AnnotationCreationToolsTest.RecordingFragment fragment, final int count) throws Exception {
        // Polls the looper until exactly count PSPDFKit log entries exist; the log must be cleared
        // beforehand, and count must be at least 1 since entry count - 1 is read.
        TestPdfs.idleMainLooperUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowLog.getLogsForTag("PSPDFKit").size() == count;
            }
        });
        // Each refusal must pair with one annotation in the fragment's added list.
        assertEquals(count, fragment.added.size());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PSPDFKit");
        assertTrue(logs.get(count - 1).msg, logs.get(count - 1).msg.contains("InvalidPSPDFKitLicenseException"));
    }

    @Test
    public void aTapOnASignatureFieldShowsTheKeptSignaturesAndPlacingOneIsRefused() throws Exception {
        SignatureManager.addSigner("ada", new Signer("Ada"));
        File file = folder.newFile("signature.pdf");
        // PDFBox writes a 300 x 400 page with one signature field whose widget starts at (50, 100)
        // with width 200 and height 60, so it spans x 50 to 250 and y 100 to 160.
        try (PDDocument pdf = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(300, 400));
            pdf.addPage(page);
            PDAcroForm form = new PDAcroForm(pdf);
            pdf.getDocumentCatalog().setAcroForm(form);
            PDSignatureField field = new PDSignatureField(form);
            field.setPartialName("signature");
            PDAnnotationWidget widget = field.getWidgets().get(0);
            widget.setRectangle(new PDRectangle(50, 100, 200, 60));
            widget.setPage(page);
            // The widget goes into the page's annotation list and the field into the form's field
            // list, linking both sides of the field.
            page.getAnnotations().add(widget);
            form.getFields().add(field);
            pdf.save(file);
        }
        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final AnnotationCreationToolsTest.RecordingFragment fragment = new AnnotationCreationToolsTest.RecordingFragment();
        // Only the arguments of a regular PdfFragment are borrowed, so the recording fragment
        // opens the saved file with a default configuration.
        fragment.setArguments(PdfFragment.newInstance(PdfDocument.openDocument(activity, Uri.fromFile(file)),
            new PdfConfiguration.Builder().build()).getArguments());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // tap needs the loaded document and a document view with real height, so wait for both.
        TestPdfs.idleMainLooperUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.getDocument() != null && ((ViewGroup) fragment.getView()).getChildAt(0).getHeight() > 0;
            }
        });
        idle(200);
        // Clears the log so refused counts only the refusals caused by the taps below.
        ShadowLog.clear();
        // Top 160 and bottom 100 follow PDF's upward y axis and cover the widget exactly.
        RectF box = new RectF(50, 160, 250, 100);

        // Nothing kept yet: the picker opens on the canvas. A drawn signature of Ada's is kept.
        tap(fragment, box);
        SignatureLayout layout = findInPopups(SignatureLayout.class);
        assertEquals(View.VISIBLE, layout.addSignatureView.getVisibility());
        long downTime = SystemClock.uptimeMillis();
        touch(layout.addSignatureView.signatureCanvasView, downTime, MotionEvent.ACTION_DOWN, 20, 20);
        touch(layout.addSignatureView.signatureCanvasView, downTime, MotionEvent.ACTION_MOVE, 60, 40);
        touch(layout.addSignatureView.signatureCanvasView, downTime, MotionEvent.ACTION_UP, 100, 60);
        idle(300);
        layout.findViewById(R.id.pspdf__signature_signer_chip).performClick();
        idle(0);
        // Child 0 is Ada, the signer the next round expects on the kept signature.
        find(findInPopups(SignerListPopup.class), RecyclerView.class).getChildAt(0).performClick();
        ((Switch) layout.findViewById(R.id.pspdf__signature_store_switch)).setChecked(true);
        layout.findViewById(R.id.pspdf__signature_fab_accept_edited_signature).performClick();
        idle(0);
        // Accepting closes the picker popup.
        assertNull(findInPopups(SignatureLayout.class));

        // No password is asked for Ada (the licence refuses digital signatures); the ink is drawn
        // into the field's box and the licence refuses it: the page keeps only the field.
        assertNull(findInPopups(SigningPasswordDialog.class));
        refused(fragment, 1);
        // Every point of the ink's first stroke must fall within the field box in PDF coordinates.
        for (PointF point : ((InkAnnotation) fragment.added.get(0)).getLines().get(0)) {
            assertTrue(point.toString(), point.x >= 50 && point.x <= 250 && point.y >= 100 && point.y <= 160);
        }
        // Page 0 keeps only the widget; the ink is not added.
        List<Annotation> onPage = fragment.getDocument().getAnnotationProvider().getAnnotations(0);
        assertEquals(1, onPage.size());
        assertEquals(AnnotationType.WIDGET, onPage.get(0).getType());

        // The next tap lists the kept signature; picking it is refused the same way.
        tap(fragment, box);
        layout = findInPopups(SignatureLayout.class);
        RecyclerView list = layout.findViewById(R.id.pspdf__signature_items_list);
        // The signature kept in the first round is the only row.
        assertEquals(1, list.getChildCount());
        assertEquals("Ada", ((SignerChip) list.getChildAt(0).findViewById(R.id.pspdf__signer_chip)).getText().toString());
        list.getChildAt(0).performClick();
        idle(0);
        assertNull(findInPopups(SigningPasswordDialog.class));
        refused(fragment, 2);
        // Still one annotation: the pick was refused too.
        assertEquals(1, fragment.getDocument().getAnnotationProvider().getAnnotations(0).size());

        // Deleting it in the picker takes it out of the list and of the store.
        tap(fragment, box);
        list = findInPopups(SignatureLayout.class).findViewById(R.id.pspdf__signature_items_list);
        // The long press selects the row so the delete button shows.
        list.getChildAt(0).performLongClick();
        idle(300);
        findInPopups(SignatureLayout.class).findViewById(R.id.pspdf__signature_fab_delete_selected_signatures).performClick();
        idle(300);
        assertEquals(0, list.getAdapter().getItemCount());
        // A new store over the activity's preferences finds none, so the deletion reached storage.
        assertTrue(new SharedPreferencesSignatureStore(activity).getSignatures().isEmpty());
    }
}
