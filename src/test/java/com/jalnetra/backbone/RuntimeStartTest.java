/*
 * Robolectric test checking that a first start of the runtime records the install, first_run,
 * app_version, device_info and user_info events.
 */
package com.jalnetra.backbone;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RuntimeStartTest {

    @Test
    public void firstRunRecordsTheStartEventsOfTheBundledProbes() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // No stub server is started here; only the events written to local files are read back.
        RuntimeEvents.start(application);

        List<String> names = RuntimeEvents.recordedNames(application);
        // containsAll allows other events as well, and the list is the message shown on failure.
        assertTrue(names.toString(), names.containsAll(
                Arrays.asList("install", "first_run", "app_version", "device_info", "user_info")));
    }
}
