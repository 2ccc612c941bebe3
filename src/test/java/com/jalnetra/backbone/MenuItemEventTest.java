/*
 * Robolectric test checking that a hook registered for a menu item id fires when an activity's
 * window reports that item as selected. The hook receives the activity and records the event.
 */
package com.jalnetra.backbone;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.jalnetra.backbone.api.Api;
import com.jalnetra.backbone.runtime.hooks.HookController;
import com.jalnetra.backbone.runtime.integrations.RuntimeApiImpl;
import com.jalnetra.backbone.runtime.probes.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MenuItemEventTest {

    @Test
    public void menuItemHookGetsTheActivity() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        RuntimeEvents.start(application);
        List<Event> events = new ArrayList<Event>();
        // The hook matches any Activity and only item id 42, and records menu_choice with the
        // activity as its argument.
        RuntimeApiImpl.get().getEvents(1L, () -> Api.defineEvent("menu_choice").asEachOccurrenceOf()
                .onMenuItemSelected(Activity.class, 42, (activity, item) -> Api.event(activity)), events);
        // getEvents only collects the definition, so the hooks are switched on here by hand.
        HookController.activateHooks(events.get(0).getHooks());

        // setup() runs the activity through its whole start-up lifecycle.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The activity is its window's callback, so this is the path a real menu selection takes.
        // Panel 0 is the options panel, and 42 matches the hook's id.
        activity.getWindow().getCallback().onMenuItemSelected(0, new RoboMenuItem(42));

        assertTrue(RuntimeEvents.recordedNames(application).contains("menu_choice"));
    }
}
