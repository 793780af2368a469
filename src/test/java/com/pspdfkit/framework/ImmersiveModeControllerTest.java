/*
 * Checks that a token taken through WindowUtils keeps an activity's system bars shown while
 * ImmersiveModeController is asked to hide them, and that releasing the token lets the hide go
 * through. The test's callback stands in for the host UI: showingBars is what the controller reads
 * and what onBarsHidden and onBarsShown update. The controller is put into the license-state
 * instance map by hand, so WindowUtils can find it for the activity. The checks read the decor
 * view's system UI visibility flags after each step, and finally the window flags after immersive
 * mode is turned off.
 */
package com.pspdfkit.framework;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-port")
public class ImmersiveModeControllerTest {
    /**
     * Flags the decor view keeps in every state asserted here, laying content out behind the bars.
     */
    private static final int LAYOUT_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    /**
     * Added on top of LAYOUT_FLAGS only while the bars are actually hidden.
     */
    private static final int HIDDEN_FLAGS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE;

    /**
     * Shared by the test and the callback; the test also sets it by hand.
     */
    private boolean showingBars = true;

    private final ImmersiveModeController.ImmersiveCallback callback = new ImmersiveModeController.ImmersiveCallback() {
        @Override
        public boolean isHidingDisabled() {
            // Hiding is never disabled, so only the token can hold the bars up.
            return false;
        }

        @Override
        public boolean isShowingBars() {
            return showingBars;
        }

        @Override
        public void onBarsHidden() {
            showingBars = false;
        }

        @Override
        public void onBarsShown() {
            showingBars = true;
        }
    };

    /** PdfActivityHostTest shows the bars hidden by a tap on the pages and shown by the system; here a token keeps them shown. */
    @Test
    public void aTokenKeepsTheBarsShownAndImmersiveModeTurnsOff() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ImmersiveModeController controller = new ImmersiveModeController(activity, callback);
        View decor = activity.getWindow().getDecorView();
        assertTrue(controller.setImmersive(true));

        // The activity's controller, as the cache holds it for WindowUtils.
        Map<Class, WeakReference<Object>> controllers = new HashMap<>();
        controllers.put(ImmersiveModeController.class, new WeakReference<Object>(controller));
        // WindowUtils finds the controller here, keyed first by activity and then by class,
        // through a weak reference.
        ServiceLocator.getLicenseState().instances.put(activity, controllers);
        controller.hideBars();
        // Set by hand so the callback reports hidden bars when the token is taken.
        showingBars = false;
        ImmersiveModeController.ImmersiveListener token = WindowUtils.acquireToken(activity, null);
        assertNotNull(token);
        // Taking the token shows the bars: only the layout flags remain.
        assertEquals(LAYOUT_FLAGS, decor.getSystemUiVisibility());
        controller.hideBars();
        // A hide while the token is held leaves the flags as they were.
        assertEquals(LAYOUT_FLAGS, decor.getSystemUiVisibility());
        WindowUtils.releaseToken(activity, token);
        // Releasing the token applies the hide that was held back.
        assertEquals(LAYOUT_FLAGS | HIDDEN_FLAGS, decor.getSystemUiVisibility());

        // Turning immersive mode off returns false and leaves the translucent navigation flag
        // cleared on the window.
        assertTrue(!controller.setImmersive(false) && (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) == 0);
    }
}
