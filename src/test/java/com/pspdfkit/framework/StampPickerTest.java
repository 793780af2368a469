/*
 * Exercises the stamp picker under Robolectric with native graphics, so drawing yields real pixels
 * that can be sampled. One test shows the dialog with three predefined stamps, checks tiles and
 * picks, and that the custom stamp creator keeps its switch states over an activity recreation;
 * another drives the creator view alone; the last draws stamps into a bitmap and reads colours at
 * fixed pixels. Both picker tests append to the picked field, which starts empty in each because
 * JUnit builds a new instance per test.
 */
package com.pspdfkit.framework;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.stamps.PredefinedStampType;
import com.pspdfkit.annotations.stamps.StampPickerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stamps: the stamp picker dialog and custom stamp creator, and stamps drawn in their colours. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-port-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StampPickerTest {

    /**
     * Advances the paused main looper by ms and runs what is due, then anything posted without
     * delay.
     */
    static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The picked stamps, as "subject custom?". */
    final List<String> picked = new ArrayList<>();

    @Test
    public void pickerShowsTheStampsAndHandsOnThePickedOne() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = controller.get();
        // The listener labels each pick as subject plus custom flag.
        StampPickerDialog dialog = StampPickerDialog.show(activity.getSupportFragmentManager(), new StampPickerDialog.StampPickerDialogListener() {
            @Override
            public void onStampSelected(StampPickerItem item, boolean isCustomStamp) {
                picked.add(item.getSubject() + " " + isCustomStamp);
            }
        });
        // The stamps field is replaced with three predefined items before idling; these are the
        // three tiles asserted below.
        dialog.stamps = Arrays.asList(StampPickerItem.fromPredefinedType(activity, PredefinedStampType.APPROVED).build(),
            StampPickerItem.fromPredefinedType(activity, PredefinedStampType.SIGN_HERE).build(),
            StampPickerItem.fromPredefinedType(activity, PredefinedStampType.CUSTOM).build());
        idle(0);
        assertTrue(dialog.getDialog().isShowing());
        assertFalse(dialog.pickerView.isStampCreatorShown());

        // Each tile draws its stamp; a tap hands the stamp on, the custom one as custom.
        RecyclerView grid = (RecyclerView) dialog.pickerView.stampPickerView.getChildAt(0);
        // The grid is taken as the picker view's first child.
        assertEquals(3, grid.getChildCount());
        ImageView approved = grid.getChildAt(0).findViewById(R.id.pspdf__icon);
        assertTrue(approved.getDrawable() instanceof StampDrawable);
        approved.performClick();
        ((ImageView) grid.getChildAt(2).findViewById(R.id.pspdf__icon)).performClick();
        // The custom predefined type is reported as custom, the approved one not.
        assertEquals(Arrays.asList("Approved false", "Custom true"), picked);

        // The custom stamp creator (as the stamp tool opens it) keeps its switches over recreation.
        dialog.pickerView.setCustomStampAnnotation(StampPickerItem.fromPredefinedType(activity, PredefinedStampType.CUSTOM).build());
        // Setting a custom stamp opens the creator; turning time off gives a non-default state
        // that must survive recreation.
        dialog.pickerView.setTimeSwitchState(false);
        controller.recreate();
        activity = controller.get();
        // After recreation the dialog is looked up again, since the earlier reference belongs to
        // the destroyed activity.
        dialog = StampPickerDialog.find(activity.getSupportFragmentManager());
        idle(0);
        // The date switch was left untouched and stays on.
        assertTrue(dialog.pickerView.getDateSwitchState());
        assertFalse(dialog.pickerView.getTimeSwitchState());

        // Back on the stamps closes the dialog.
        dialog.pickerView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(0);
        // find returns null once the dialog has been removed.
        assertNull(StampPickerDialog.find(activity.getSupportFragmentManager()));
    }

    @Test
    public void theCreatorMakesACustomStampOfTheTypedText() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final List<String> back = new ArrayList<>();
        // The listener records picks into picked and back presses into back.
        StampPickerView2 picker = new StampPickerView2(activity, true, new StampPickerView2.StampPickerViewListener() {
            @Override
            public void onStampPicked(StampPickerItem item, boolean isCustomStamp) {
                picked.add(item.getLocalizedSubject() + " " + isCustomStamp + " " + (item.getSubtext() != null));
            }

            @Override
            public void onBackPressed() {
                back.add("back");
            }
        });
        activity.setContentView(picker, new FrameLayout.LayoutParams(-1, -1));
        picker.setCustomStampAnnotation(StampPickerItem.fromPredefinedType(activity, PredefinedStampType.CUSTOM).build());
        idle(0);
        assertTrue(picker.isStampCreatorShown());
        StampCreatorView creator = picker.stampCreatorView;
        EditText text = creator.findViewById(R.id.pspdf__custom_stamp_creator_dialog_text);
        // The typed line break is dropped, so the text stays on one line.
        text.setText("Checked\nby QA");
        assertEquals("one line", "Checkedby QA", text.getText().toString());
        idle(300);
        // The date and time switches are on: the stamp gets the date as its subtext.
        creator.findViewById(R.id.pspdf__custom_stamp_creator_dialog_floating_button).performClick();
        // Reported with its localized subject, not as custom, and with a subtext present.
        assertEquals(Arrays.asList("Checkedby QA false true"), picked);
        // Both a down and an up are sent, and the listener is called once.
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("back"), back);
    }

    /**
     * Draws the stamp through StampDrawable into a 200 x 80 ARGB bitmap that it fills, so pixels
     * can be read at fixed points.
     */
    static Bitmap draw(StampAnnotation stamp) {
        StampDrawable drawable = new StampDrawable(org.robolectric.RuntimeEnvironment.getApplication(), stamp);
        Bitmap bitmap = Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 200, 80);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void stampsAreDrawnInTheirColours() {
        // An approved stamp without a colour of its own is green; its frame is drawn at the edge.
        StampAnnotation approved = new StampAnnotation(0, new RectF(0, 80, 200, 0), "Approved");
        // The annotation is on page 0 with top 80 above bottom 0; with colour 0 the colour comes
        // from getStampColor for its subject.
        approved.setColor(0);
        assertEquals(0xFF35581A, StampColorUtils.getStampColor(approved));
        Bitmap bitmap = draw(approved);
        // OR-ing in full alpha compares only the RGB of the top-middle pixel on the frame.
        assertEquals(0xFF35581A, bitmap.getPixel(100, 0) | 0xFF000000);
        // The accepted stamp is a checkmark: its centre is lightened green, a corner stays empty.
        bitmap = draw(new StampAnnotation(0, new RectF(0, 80, 200, 0), "Accepted"));
        // The top-right pixel stays 0, fully transparent.
        assertEquals(0, bitmap.getPixel(199, 0));
        // (61, 64) lies on the checkmark; its colour is the green lightened by 0.35 through
        // ColorHelper.
        assertEquals(ColorHelper.lighten(0xFF35581A, 0.35f), bitmap.getPixel(61, 64));
        // A picked stamp is coloured by its subject, not by its shown title ("Not Approved").
        StampAnnotation notApproved = StampPickerItem.fromPredefinedType(org.robolectric.RuntimeEnvironment.getApplication(),
            PredefinedStampType.NOT_APPROVED).build().createStampAnnotation(0);
        // createStampAnnotation(0) builds a page-0 annotation from the picked item; its top-middle
        // frame pixel is compared in RGB only.
        assertEquals(0xFF7A000E, draw(notApproved).getPixel(100, 0) | 0xFF000000);
    }
}
