package com.jalnetra.wearlibrary.phone.features;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.phone.connection.Connection;

/**
 * Whether the watch app is installed and new enough. The phone asks every watch for the version of
 * its app ("/installstatus_query"); a watch that has the app answers with its version code
 * ("/installstatus_version": int).
 */
public class InstallStatus implements Connection.Protocol {
    public static final String QUERY = "/installstatus_query";
    public static final String VERSION = "/installstatus_version";

    public enum AndroidWearAppState {
        OK, OUTDATED, NOT_INSTALLED
    }

    public interface Callback {
        void onStatusChanged(int status, String message, String phoneAppUrl);
    }

    private Context context;
    private Callback callback;
    private int requestedWearAppVersionCode;
    private AndroidWearAppState state = AndroidWearAppState.NOT_INSTALLED;

    @Override
    public void init(Context context, Connection connection) {
        this.context = context;
    }

    public AndroidWearAppState getState() {
        return state;
    }

    /**
     * Reports the state known now, asks the watches, and reports again when one answers.
     */
    public void checkInstallStatus(int requestedWearAppVersionCode, int requestedPhoneAppVersionCode, Callback callback) {
        this.requestedWearAppVersionCode = requestedWearAppVersionCode;
        this.callback = callback;
        report();
        Connection.send(context, QUERY);
    }

    private void report() {
        if (callback == null) {
            return;
        }
        int message = state == AndroidWearAppState.OK ? R.string.watch_app_installed
                : state == AndroidWearAppState.OUTDATED ? R.string.watch_app_outdated : R.string.watch_app_not_installed;
        callback.onStatusChanged(state.ordinal(), context.getString(message),
                "https://play.google.com/store/apps/details?id=" + context.getPackageName());
    }

    @Override
    public void onMessageReceived(String node, String path, Connection.MessageInputStream in) throws Exception {
        if (VERSION.equals(path)) {
            int versionCode = in.readInt();
            state = versionCode >= requestedWearAppVersionCode ? AndroidWearAppState.OK : AndroidWearAppState.OUTDATED;
            new Handler(Looper.getMainLooper()).post(this::report);
        }
    }
}
