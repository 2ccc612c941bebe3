/*
 * Routes runtime log messages by audience: in developer mode to logcat, otherwise into Crashlytics
 * when that library is present, reached only through reflection. The static block looks up the
 * Crashlytics methods and starts Fabric once, when the class loads. While the cached Method fields
 * are null, every crash-reporting call does nothing. wtf always writes to logcat and also reports
 * the throwable when not in developer mode.
 */
package com.jalnetra.backbone.runtime.util;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.jalnetra.backbone.runtime.RT;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Method;

public class RuntimeLog {
    public static final String TAG = "BACKBONE";
    private static Method crashlyticsLogMethod;
    private static Method crashlyticsLogExceptionMethod;

    static {
        // The lookup happens only if the app is not in developer mode at class load, so crash
        // reporting stays off for the life of the process even if the mode later changes.
        if (!AudienceUtil.isDeveloper()) {
            try {
                Class<?> CRASHLYTICS = Class.forName("com.crashlytics.android.Crashlytics");
                crashlyticsLogMethod = CRASHLYTICS.getMethod("log", Integer.TYPE, String.class, String.class);
                crashlyticsLogExceptionMethod = CRASHLYTICS.getMethod("logException", Throwable.class);

                Class<?> fabric = Class.forName("io.fabric.sdk.android.Fabric");
                Method fabricWithMethod = fabric.getMethod("with", Context.class,
                        Class.forName("[Lio.fabric.sdk.android.Kit;"));

                Application app = RT.getApplication();
                // A null application becomes an exception so the catch below skips Fabric setup;
                // the two method fields are already set by this point.
                if (app == null)
                    throw new NullPointerException();
                // A one-element Kit array holding a new Crashlytics instance is passed as the
                // varargs argument.
                Object arr = Array.newInstance(Class.forName("io.fabric.sdk.android.Kit"), 1);
                Array.set(arr, 0, CRASHLYTICS.newInstance());
                fabricWithMethod.invoke(null, app, arr);
            } catch (Throwable e) {
                // ignore
            }
        }
    }

    public static void d(String area, String message) {
        if (AudienceUtil.isDeveloper()) {
            Log.d(TAG, area + ": " + message);
        } else {
            // Outside developer mode, debug lines go only to the Crashlytics log and not to
            // logcat.
            logForCrashReporting(Log.DEBUG, area + ": " + message);
        }
    }

    public static void d(String area, String message, Throwable throwable) {
        if (AudienceUtil.isDeveloper()) {
            Log.d(TAG, area + ": " + message, throwable);
        } else {
            logExceptionForCrashReporting(Log.DEBUG, area + ": " + message, throwable);
        }
    }

    public static void wtf(String message, Throwable throwable) {
        // Logged at error level in every mode, before any crash report.
        Log.e(TAG, message, throwable);
        if (!AudienceUtil.isDeveloper()) {
            reportCrash(message, throwable);
        }
    }

    private static void reportCrash(String message, Throwable e) {
        if (crashlyticsLogExceptionMethod != null) {
            // When the exception method was found, the message is logged first at ASSERT level,
            // and then the throwable is sent.
            logForCrashReporting(Log.ASSERT, message);
            try {
                crashlyticsLogExceptionMethod.invoke(null, e);
            } catch (Throwable t) {
                // ignore
            }
        }
    }

    private static void logForCrashReporting(int level, String message) {
        if (crashlyticsLogMethod != null) {
            try {
                crashlyticsLogMethod.invoke(null, level, TAG, message);
            } catch (Throwable t) {
                // ignore
            }
        }
    }

    private static void logExceptionForCrashReporting(int level, String message, Throwable throwable) {
        StringWriter thrown = new StringWriter();
        PrintWriter thrownPW = new PrintWriter(thrown);
        // The stack trace is rendered to text and logged as a second line after the message,
        // because this path sends only log text and no exception object.
        throwable.printStackTrace(thrownPW);
        thrownPW.flush();

        logForCrashReporting(level, message);
        logForCrashReporting(level, thrown.toString());
    }
}
