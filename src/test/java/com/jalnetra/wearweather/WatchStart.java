package com.jalnetra.wearweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.jalnetra.stubs.StubServer;
import com.jalnetra.stubs.TrustedStubServer;
import com.jalnetra.util.NotificationChannels;
import com.jalnetra.wearlibrary.WearMessages;
import com.jalnetra.wearlibrary.wear.connection.Connection;
import com.jalnetra.wearlibrary.wear.features.PhoneData;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Starts the watch app's parts as WearApplication does, and waits for what they deliver on the
 * main thread.
 */
public class WatchStart {
    private static StubServer server;

    /**
     * With the weather service and the analytics servers of the stub server.
     */
    public static void start(Application application) throws Exception {
        if (server == null) {
            server = TrustedStubServer.start();
            System.setProperty("openweather.url", server.getUrl() + "/");
        }
        WearMessages.newConnection();
        NotificationChannels.init(application);
        Connection.addApi(application);
        WeatherApi.init(application);
    }

    /**
     * Runs the main thread's tasks until the condition holds, for up to 30 s.
     */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A callback that keeps what it receives.
     */
    public static class Received<D> extends AtomicReference<D> implements PhoneData.PhoneDataCallback<D> {
        public volatile boolean received;

        @Override
        public void onDataReceived(D data) {
            set(data);
            received = true;
        }

        @Override
        public android.content.Context getContext() {
            return null;
        }

        public D await() throws Exception {
            if (!waitFor(() -> received)) {
                throw new AssertionError("no data received");
            }
            return get();
        }
    }
}
