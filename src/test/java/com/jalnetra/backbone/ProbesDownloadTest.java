package com.jalnetra.backbone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalnetra.backbone.runtime.network.ServerIn;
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
public class ProbesDownloadTest {

    @Test
    public void probesFileIsSavedAndNotFetchedAgainWhileUnchanged() throws Exception {
        StubServer server = TrustedStubServer.start();
        byte[] probes = "probes file".getBytes();
        Files.write(new File(server.getDataDir(), "current.probes").toPath(), probes);
        Application application = RuntimeEnvironment.getApplication();
        RuntimeEvents.start(application);

        File saved = new File(Storage.getBackboneNoBackupFilesDir(application), "probes/current.probes");
        assertTrue(TrustedStubServer.waitFor(saved::exists));
        assertArrayEquals(probes, Files.readAllBytes(saved.toPath()));

        // The next download sends the saved file's time as If-Modified-Since: 304 leaves no file.
        File again = new File(saved.getParentFile(), "again.tmp");
        ServerIn.loadProbesFile("https://probes.probelytics.com/project/PROBELYTICS_PROJECT_ID/audience/public/current.probes",
                again, saved.lastModified());
        assertFalse(again.exists());
        server.stop();
    }
}
