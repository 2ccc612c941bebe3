/*
 * Tests that once the ingest server says the project is gone, the runtime writes a gone marker and
 * stops recording and sending. An activity started after that must leave no activity_start event
 * and no report on the stub server.
 */
package com.jalnetra.backbone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.jalnetra.backbone.runtime.util.Storage;
import com.jalnetra.stubs.StubServer;
import com.jalnetra.stubs.TrustedStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportGoneTest {

    @Test
    public void goneProjectStopsSending() throws Exception {
        StubServer server = TrustedStubServer.start();
        // A folder for the project under the stub's data directory sets up the gone state this
        // test relies on.
        new File(server.getDataDir(), "gone/PROBELYTICS_PROJECT_ID").mkdirs();
        Application application = RuntimeEnvironment.getApplication();
        RuntimeEvents.start(application);

        // The marker's path comes from the same ingest URL that RuntimeEvents.start passes.
        File goneMarker = Storage.getGoneFilePath(application,
                "https://ingest.probelytics.com/api/report/v1alpha1/data/project/PROBELYTICS_PROJECT_ID");
        assertTrue(TrustedStubServer.waitFor(goneMarker::exists));

        // The activity runs only once the marker exists, so any event it would cause falls after
        // the gone answer.
        Robolectric.buildActivity(Activity.class).setup();
        assertFalse(RuntimeEvents.recordedNames(application).contains("activity_start"));
        assertFalse(new File(server.getDataDir(), "reports.ndjson").exists());
        server.stop();
    }
}
