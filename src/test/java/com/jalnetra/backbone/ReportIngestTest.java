/*
 * Tests the report path end to end. Once the runtime starts, first_run must reach the stub
 * server's reports.ndjson, and the outgoing folder must end up with no .json files, showing that
 * sent files are deleted.
 */
package com.jalnetra.backbone;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalnetra.backbone.runtime.util.Storage;
import com.jalnetra.stubs.StubServer;
import com.jalnetra.stubs.TrustedStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportIngestTest {

    @Test
    public void recordedEventsReachTheIngestAndSentFilesAreDeleted() throws Exception {
        StubServer server = TrustedStubServer.start();
        Application application = RuntimeEnvironment.getApplication();
        RuntimeEvents.start(application);

        File reports = new File(server.getDataDir(), "reports.ndjson");
        File outgoing = new File(Storage.getBackboneNoBackupFilesDir(application), "logfiles-outgoing");
        // The file is checked for existence first, so readAllBytes is not called on a missing file
        // while the test is waiting.
        assertTrue(TrustedStubServer.waitFor(() -> reports.exists()
                && new String(Files.readAllBytes(reports.toPath())).contains("\"eventName\":\"first_run\"")));
        // This waits a second time, because deleting sent files can finish after the report has
        // arrived.
        assertTrue(TrustedStubServer.waitFor(() -> outgoing.list((dir, name) -> name.endsWith(".json")).length == 0));
        server.stop();
    }
}
