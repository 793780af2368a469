/*
 * Checks that state saved through a retained fragment outlives activity recreation and is offered
 * to each new listener until one accepts it. The listener helper writes page 3 on save and logs
 * each restore attempt as its name and the page it read. Controllers that share the tag "state"
 * use the same fragment in the activity's fragment manager.
 */
package com.pspdfkit.framework;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RetainedFragmentControllerTest {
    private final List<String> restored = new ArrayList<>();

    private StateListener listener(final String name, final boolean accepts) {
        return new StateListener() {
            @Override
            public void onSaveState(Bundle state) {
                // A fixed page lets each logged restore show that it read this saved bundle.
                state.putInt("page", 3);
            }

            @Override
            public boolean onRestoreState(Bundle savedInstanceState) {
                restored.add(name + " " + savedInstanceState.getInt("page"));
                return accepts;
            }
        };
    }

    @Test
    public void savedStateWaitsForAListenerThatAcceptsIt() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        new RetainedFragmentController(controller.get().getSupportFragmentManager(), "state", listener("first", true)).attach();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("state") instanceof StateRetainingFragment);

        // Recreating the activity saves the first listener's state into the retained fragment.
        controller.recreate();
        // This listener declines, so the state stays in the fragment for the next listener.
        new RetainedFragmentController(controller.get().getSupportFragmentManager(), "state", listener("declining", false)).updateListener();
        RetainedFragmentController accepting =
                new RetainedFragmentController(controller.get().getSupportFragmentManager(), "state", listener("accepting", true));
        accepting.attach();
        accepting.updateListener();
        // Both later listeners read page 3, and nothing is logged for the first one.
        assertEquals("[declining 3, accepting 3]", restored.toString());

        // Detaching removes the fragment, so the tag no longer finds it.
        accepting.detach();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("state"));
    }
}
