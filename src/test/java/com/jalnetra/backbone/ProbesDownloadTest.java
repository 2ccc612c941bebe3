/*
 * Tests probe file download. First the runtime saves the stub server's current.probes to storage.
 * A second load of that file, given the saved file's time, must leave no file. A download from a
 * raw socket that cuts off mid-body must also leave no file.
 */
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

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProbesDownloadTest {
    /**
     * This is the same public probes URL that RuntimeEvents.start passes. The test expects the
     * requests to reach the server named by the backbone.server property at the time of the call.
     */
    private static final String PUBLIC_PROBES = "https://probes.probelytics.com/project/PROBELYTICS_PROJECT_ID/audience/public/current.probes";

    @Test
    public void probesFileIsSavedAndNotFetchedAgainWhileUnchangedOrCutShort() throws Exception {
        StubServer server = TrustedStubServer.start();
        byte[] probes = "probes file".getBytes();
        // The file is in place before start, so the runtime's first download finds it.
        Files.write(new File(server.getDataDir(), "current.probes").toPath(), probes);
        Application application = RuntimeEnvironment.getApplication();
        RuntimeEvents.start(application);

        File saved = new File(Storage.getBackboneNoBackupFilesDir(application), "probes/current.probes");
        // The download is done in the background, so the test waits up to 30 s for the saved file.
        assertTrue(TrustedStubServer.waitFor(saved::exists));
        assertArrayEquals(probes, Files.readAllBytes(saved.toPath()));

        // The next download sends the saved file's time as If-Modified-Since: 304 leaves no file.
        File again = new File(saved.getParentFile(), "again.tmp");
        // The target is a separate temporary file, so a wrong download would show up without
        // touching the saved copy.
        ServerIn.loadProbesFile(PUBLIC_PROBES, again, saved.lastModified());
        assertFalse(again.exists());
        server.stop();

        // A download cut short leaves no file either.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The answer sends the file's first chunk, then the connection drops.
            new Thread(() -> {
                // Only one client is accepted, and the socket's backlog of 1 matches that.
                try (Socket client = socket.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    // The empty loop reads and discards the request headers up to the blank line
                    // before answering.
                    for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
                    }
                    // This sends one 6-byte chunk but no closing zero-length chunk. The socket
                    // then closes at the end of the try block, so the body ends early.
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n6\r\nprobes\r\n".getBytes());
                } catch (IOException e) {
                }
            }).start();
            // The property is set after the stub server stops, so the next load reaches this
            // socket instead.
            System.setProperty("backbone.server", "http://localhost:" + socket.getLocalPort());

            // A saved time of 0 is passed here, unlike the earlier call, which passed the saved
            // file's time.
            ServerIn.loadProbesFile(PUBLIC_PROBES, again, 0);
            assertFalse(again.exists());
        }
    }
}
