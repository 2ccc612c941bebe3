package com.jalnetra.backbone.runtime.util;

import android.content.pm.ApplicationInfo;

import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.state.ProcessState;

import java.lang.reflect.Method;

/**
 * Utility class for checking if an app is being used internally or by end users.
 */
public class AudienceUtil {
    private static final Object lock = new Object();

    private static Boolean isDev;

    /**
     * Whether the device has been configured to use backbone in developer mode or not. Debuggable apps always run in
     * developer mode; otherwise the debug.backbone system property must be set to "true".
     * 
     * @return true if backbone has been configured to run in developer mode
     */
    public static boolean isDeveloper() {
        // Debuggable builds return here before the lock, so they never cache isDev, update
        // ProcessState or post a notification.
        if ((RT.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return true;
        }

        synchronized (lock) {
            if (isDev != null) {
                return isDev;
            }

            // Computed once until reload() clears it; the lock keeps concurrent first calls from
            // each posting a notification.
            isDev = isDeveloper0();

            boolean oldMode = ProcessState.isDeveloper();
            ProcessState.setIsDeveloper(isDev);

            // Notifies only when the result differs from what ProcessState held before, so
            // repeated loads stay silent.
            if (oldMode != isDev) {
                if (isDev) {
                    NotificationUtil.showNotification(694086856, android.R.drawable.stat_notify_sync_noanim,
                            "backbone developer mode enabled");
                } else {
                    NotificationUtil.showNotification(694086856, android.R.drawable.stat_sys_warning,
                            "backbone developer mode disabled");
                }
            }

            return isDev;
        }
    }

    private static boolean isDeveloper0() {
        return "true".equals(getSystemProperty("debug.backbone"));
    }

    /**
     * Reads the hidden platform SystemProperties class by reflection; any failure yields null,
     * which counts as not developer.
     */
    private static String getSystemProperty(String name) {
        try {
            Class<?> mClass = Class.forName("android.os.SystemProperties");
            Method getMethod = mClass.getMethod("get", String.class);
            return (String) getMethod.invoke(null, new Object[] { name });
        } catch (Throwable e) {
            return null;
        }
    }

    public static void reload() {
        synchronized (lock) {
            isDev = null;
            isDeveloper();
        }
    }
}
