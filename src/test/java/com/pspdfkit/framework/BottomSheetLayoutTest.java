/*
 * Shows a BottomSheetLayout whose content asks for more height than the sheet allows, and checks
 * the sheet's id, that its measured height stops at 400, and that its callback reports show and
 * then hide in that order. TallContent answers HeightConstrained with fixed values, so any cap on
 * the height must come from the sheet.
 */
package com.pspdfkit.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.pspdfkit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The bottom sheet that hosts the property inspector (V8). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class BottomSheetLayoutTest {

    /** Content that would like to be taller than the sheet allows. */
    static final class TallContent extends View implements HeightConstrained {
        TallContent(Context context) {
            super(context);
        }

        @Override
        public int getSuggestedHeight() {
            // A suggested and maximum height of 1000 both exceed the 400 the sheet is measured to.
            return 1000;
        }

        @Override
        public int getMinimumHeight() {
            return 100;
        }

        @Override
        public int getMaximumHeight() {
            return 1000;
        }

        @Override
        public boolean isResizable() {
            // Resizable content allows the sheet to give it less than it suggests.
            return true;
        }
    }

    @Test
    public void sheetKeepsWithinItsMaximumShowsAndSlidesAway() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        BottomSheetLayout<TallContent> sheet = new BottomSheetLayout<>(activity);
        sheet.setContentView(new TallContent(activity));
        final List<String> events = new ArrayList<>();
        sheet.setCallback(new BottomSheetLayout.Callback() {
            @Override
            public void onShow(@NonNull BottomSheetLayout s) {
                events.add("show");
            }

            @Override
            public void onHide(@NonNull BottomSheetLayout s) {
                events.add("hide");
            }
        });
        root.addView(sheet);
        sheet.show();
        // Half a second of looper time lets the show animation and layout complete before the
        // sheet is measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(R.id.pspdf__bottom_sheet_layout, sheet.getId());
        // At mdpi one dp is one pixel, so 400 px is 400 dp.
        assertEquals("400dp at most", 400, sheet.getMeasuredHeight());

        sheet.hide(true);
        // The looper runs another 500 ms so whatever the hide posts has finished before visibility
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, sheet.getVisibility());
        assertEquals(Arrays.asList("show", "hide"), events);
    }
}
