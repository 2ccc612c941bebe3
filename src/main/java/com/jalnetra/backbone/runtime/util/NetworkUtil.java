/*
 * Answers network questions for the runtime: it rewrites a URL onto a server named by a system
 * property, guesses whether the internet may be reachable, and forwards connectivity broadcasts to
 * a listener. Both connectivity paths first check the ACCESS_NETWORK_STATE permission. Without it,
 * mayHaveInternet answers true and no receiver is registered.
 */
package com.jalnetra.backbone.runtime.util;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

import com.jalnetra.backbone.runtime.RT;

import java.net.MalformedURLException;
import java.net.URL;

public class NetworkUtil {
    /**
     * The URL with its scheme, host and port taken from the system property backbone.server (such
     * as "https://localhost:8443"), which points the runtime at a server on this machine; without
     * it the URL as it is.
     */
    public static String toServerUrl(String url) {
        String server = System.getProperty("backbone.server");
        try {
            return server == null ? url : server + new URL(url).getFile();
        } catch (MalformedURLException e) {
            return url;
        }
    }

    public static boolean mayHaveInternet() {
        // Without the permission the state cannot be read, so the answer defaults to true, as it
        // also does when no ConnectivityManager is available.
        if (!hasAccessNetworkStatePermission()) {
            return true;
        }

        ConnectivityManager cm = (ConnectivityManager) RT.getApplication().getSystemService(
                Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            return true;
        }

        NetworkInfo an = cm.getActiveNetworkInfo();

        // The answer can only be false here, when there is no active network or the active one is
        // not connected.
        return an != null && an.isConnected();
    }

    public static boolean hasAccessNetworkStatePermission() {
        return checkSelfPermission(RT.getApplication(), Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    private static int checkSelfPermission(@NonNull Context context, @NonNull String permission) {
        // Checks the permission for this process's own pid and uid.
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

    public static void addOnNetworkChangeListener(OnNetworkChangeListener listener) {
        if (!hasAccessNetworkStatePermission()) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Each call registers a separate receiver on the application context, so adding the same
        // listener twice makes it hear each change twice.
        RT.getApplication().registerReceiver(new NetworkChangeReceiver(listener), filter);
    }

    public interface OnNetworkChangeListener {
        public void onNetworkChange(boolean isConnected);
    }

    private static class NetworkChangeReceiver extends BroadcastReceiver {
        private OnNetworkChangeListener listener;

        public NetworkChangeReceiver(OnNetworkChangeListener listener) {
            super();
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo an = cm.getActiveNetworkInfo();
            // Reads the active network's state when the broadcast arrives rather than the
            // broadcast's extras; no active network means false.
            boolean isConnected = an != null && an.isConnected();
            listener.onNetworkChange(isConnected);
        }
    }
}
