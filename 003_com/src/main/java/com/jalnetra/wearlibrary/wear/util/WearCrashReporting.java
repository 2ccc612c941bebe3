package com.jalnetra.wearlibrary.wear.util;

import android.content.Context;
import android.util.Log;

/**
 * Writes the watch app's crashes to the log before the previous handler handles them.
 */
public class WearCrashReporting {

    public static void init(Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            Log.e("WearCrashReporting", "Crash in " + thread.getName(), throwable);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }
}
