package fr.bravalin.androidwearcrashreport.wear;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the watch half of a crash-report library for watch apps (not served): it sends a
 * crash of the watch app to the phone as a Wearable message (path {@link #PATH}: the thread's
 * name, a line break, then the exception with its stack trace, in UTF-8), which the phone half
 * (mobile.CrashReportListenerService) receives. Where Play services is not available, as on these
 * machines, the message is written to the log in the form the app's Connection uses (tag
 * "Connection"), so that it can be handed to the phone's side.
 */
public class CrashReporter {
    public static final String PATH = "/androidwearcrashreport/crash";
    private static final long TIMEOUT_MS = 3000;

    /**
     * Sends the crash and returns once it is sent or the time is up, as the process ends after it.
     */
    public static void send(final Context context, Thread thread, Throwable throwable) {
        StringWriter stackTrace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stackTrace));
        final byte[] data = (thread.getName() + "\n" + stackTrace).getBytes(StandardCharsets.UTF_8);
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            Log.d("Connection", PATH + " to all nodes: " + Base64.encodeToString(data, Base64.NO_WRAP));
            return;
        }
        // Connecting must not block the main thread, on which most crashes happen.
        Thread sender = new Thread(() -> {
            GoogleApiClient client = new GoogleApiClient.Builder(context).addApi(Wearable.API).build();
            if (client.blockingConnect(TIMEOUT_MS, TimeUnit.MILLISECONDS).isSuccess()) {
                for (Node node : Wearable.NodeApi.getConnectedNodes(client).await(TIMEOUT_MS, TimeUnit.MILLISECONDS).getNodes()) {
                    Wearable.MessageApi.sendMessage(client, node.getId(), PATH, data).await(TIMEOUT_MS, TimeUnit.MILLISECONDS);
                }
                client.disconnect();
            }
        });
        sender.start();
        try {
            sender.join(3 * TIMEOUT_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
