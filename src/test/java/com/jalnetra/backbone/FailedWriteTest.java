/*
 * Tests that events survive a failed disk write and are still sent. A plain file is put where the
 * outgoing folder belongs, the runtime is started until it logs the write error, and then the file
 * is removed. A flush must then deliver first_run to the stub server.
 */
package com.jalnetra.backbone;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalnetra.backbone.runtime.network.ServerOut;
import com.jalnetra.backbone.runtime.util.Storage;
import com.jalnetra.stubs.StubServer;
import com.jalnetra.stubs.TrustedStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FailedWriteTest {

    @Test
    public void eventsKeptAfterAFailedWriteAreSentOnFlush() throws Exception {
        StubServer server = TrustedStubServer.start();
        Application application = RuntimeEnvironment.getApplication();
        // A file where the outgoing folder goes: the first events cannot be staged.
        Storage.init("45e26aea");
        File outgoing = new File(Storage.getBackboneNoBackupFilesDir(application), "logfiles-outgoing");
        // createNewFile returns false if something already exists there, so this also checks that
        // nothing was in the way beforehand.
        assertTrue(outgoing.createNewFile());
        RuntimeEvents.start(application);
        // The test waits for the runtime's error log under the BACKBONE tag, so the blocked write
        // has surely happened before the file is removed.
        assertTrue(TrustedStubServer.waitFor(() -> ShadowLog.getLogsForTag("BACKBONE").stream()
                .anyMatch(log -> log.msg.equals("Error writing events to disk"))));
        // Deleting the file frees the path, so later writes can create the folder.
        assertTrue(outgoing.delete());

        // flush is given up to 30000 ms. The report must still contain first_run, which was
        // recorded while writes were failing.
        assertTrue(ServerOut.flush(30000));
        assertTrue(new String(Files.readAllBytes(new File(server.getDataDir(), "reports.ndjson").toPath()))
                .contains("\"eventName\":\"first_run\""));
        server.stop();
    }
}
