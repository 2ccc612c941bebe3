/*
 * Robolectric test checking that the analytics runtime records an activity's start, a tap, and its
 * stop. It starts the runtime and builds an activity whose content is a single button. It taps the
 * button's centre through the window's root view, then pauses and stops the activity. Finally it
 * reads back the recorded event names.
 */
package com.jalnetra.backbone;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityEventsTest {

    @Test
    public void activityLifecycleAndClickAreRecorded() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        RuntimeEvents.start(application);

        // create() runs alone first, so the content view can be set before start and resume.
        // visible() attaches the window, which lays out the button and gives it a size and
        // position.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Button button = new Button(controller.get());
        button.setText("Go");
        button.setOnClickListener(v -> { });
        controller.get().setContentView(button);
        controller.start().resume().visible();

        // The touch is sent to the decor view rather than the button, so it travels down the whole
        // view hierarchy as a real tap does.
        View decorView = controller.get().getWindow().getDecorView();
        int[] location = new int[2];
        button.getLocationInWindow(location);
        // This is the button's centre in window coordinates. For example, a button at (0, 0) that
        // is 200 by 100 gives (100, 50).
        float x = location[0] + button.getWidth() / 2f;
        float y = location[1] + button.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make one tap.
        decorView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        decorView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

        // Pausing and stopping is what leads to the activity_stop event.
        controller.pause().stop();

        List<String> names = RuntimeEvents.recordedNames(application);
        // The list is passed as the message, so a failure shows every name that was recorded.
        assertTrue(names.toString(), names.containsAll(Arrays.asList("activity_start", "touch_action", "activity_stop")));
    }
}
