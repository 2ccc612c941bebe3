package fr.bravalin.androidwearcrashreport.mobile;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the phone half of a crash-report library for watch apps (not served): it holds the
 * listener for crashes that arrive from the watch, and writes the report meant for the Play Store
 * to the log. Only the members the app calls; the library's own transport from the watch is not
 * part of it.
 */
public class CrashReport {
    private static CrashReport instance;

    private IOnCrashListener listener;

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

    public void reportToPlayStore(Context context) {
        Log.e("CrashReport", "A watch crash of " + context.getPackageName() + " goes to the Play Store");
    }
}
