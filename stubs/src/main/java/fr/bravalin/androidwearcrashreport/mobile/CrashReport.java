package fr.bravalin.androidwearcrashreport.mobile;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the phone half of a crash-report library for watch apps (not served): it holds the
 * listener for crashes that arrive from the watch (through CrashReportListenerService), and
 * writes the report of the last crash received, meant for the Play Store, to the log (tag
 * CrashReport). Only the members the app calls.
 */
public class CrashReport {
    private static CrashReport instance;

    private IOnCrashListener listener;
    private CrashInfo crash;

    public interface IOnCrashListener {
        void onCrashReceived(CrashInfo crashInfo);
    }

    public static synchronized CrashReport getInstance(Context context) {
        if (instance == null) {
            instance = new CrashReport();
        }
        return instance;
    }

    public void setOnCrashListener(IOnCrashListener listener) {
        this.listener = listener;
    }

    void onCrashReceived(CrashInfo crashInfo) {
        crash = crashInfo;
        if (listener != null) {
            listener.onCrashReceived(crashInfo);
        }
    }

    public void reportToPlayStore(Context context) {
        if (crash != null) {
            Log.e("CrashReport", "A watch crash of " + context.getPackageName() + " goes to the Play Store: thread "
                    + crash.thread + "\n" + crash.exception);
        }
    }
}
