package com.jalnetra.wearlibrary.wear.util;

import android.content.Context;

import fr.bravalin.androidwearcrashreport.wear.CrashReporter;

/**
 * Sends the watch app's crashes to the phone, where WearCrashReportingPhone receives them, before
 * the previous handler handles them.
 */
public class WearCrashReporting {

    public static void init(final Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            CrashReporter.send(context, thread, throwable);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }
}
