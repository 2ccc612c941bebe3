package com.jalnetra.backbone.runtime.state;

import android.content.SharedPreferences;

import com.jalnetra.backbone.api.Api;
import com.jalnetra.backbone.runtime.util.Storage;

import java.util.HashSet;
import java.util.Set;

/**
 * What this process has already done, kept on disk: the first run, the hooks that fire once per
 * fact (install, update, another app's install, a purchase, the market), the installed apps seen
 * last time and the last known developer mode. AppState keeps what is app-wide.
 */
public class ProcessState {
    private static final Object lock = new Object();

    private static final String FIRST_RUN_DONE = "first_run_done";
    private static final String INSTALLED_APPS = "installed_apps";
    private static final String APPS_WITH_MY_SIGNATURE = "apps_with_my_signature";
    private static final String IS_DEVELOPER = "is_developer";

    private static SharedPreferences prefs() {
        return Storage.getSharedPreferences();
    }

    /**
     * True once: on the first call after install.
     */
    public static boolean checkIsFirstRun() {
        return fireOnce(FIRST_RUN_DONE, "");
    }

    public static boolean fireOnInstallHookForEvent(String eventName) {
        return fireOnce("install_" + eventName, "");
    }

    /**
     * True once per update, the last update time telling the updates apart.
     */
    public static boolean fireOnUpdateHookForEvent(String eventName) {
        return fireOnce("update_" + eventName, Long.toString(Api.getLastUpdateTime()));
    }

    public static boolean fireOnOtherAppInstallHookForEvent(String eventName, long timestamp, String applicationId) {
        return fireOnce("other_app_install_" + eventName + "_" + applicationId, Long.toString(timestamp));
    }

    public static boolean fireOnInAppPurchaseHookForEvent(String eventName, long timestamp, String productId) {
        return fireOnce("in_app_purchase_" + eventName + "_" + productId + "_" + timestamp, "");
    }

    public static boolean fireOnMarketImpressionHookForEvent(String eventName) {
        return fireOnce("market_impression_" + eventName, "");
    }

    public static boolean fireOnMarketClickHookForEvent(String eventName) {
        return fireOnce("market_click_" + eventName, "");
    }

    /**
     * Stores value under key and returns true, unless that value is stored there already.
     */
    private static boolean fireOnce(String key, String value) {
        synchronized (lock) {
            if (value.equals(prefs().getString(key, null))) {
                return false;
            }
            prefs().edit().putString(key, value).commit();
            return true;
        }
    }

    public static Set<String> getInstalledApps() {
        return getSet(INSTALLED_APPS);
    }

    public static void setInstalledApps(Set<String> apps) {
        synchronized (lock) {
            prefs().edit().putStringSet(INSTALLED_APPS, new HashSet<String>(apps)).commit();
        }
    }

    public static void addInstalledApp(String app) {
        addToSet(INSTALLED_APPS, app);
    }

    public static void removeInstalledApp(String app) {
        synchronized (lock) {
            Set<String> apps = getSet(INSTALLED_APPS);
            apps.remove(app);
            prefs().edit().putStringSet(INSTALLED_APPS, apps).commit();
        }
    }

    public static void addAppsWithMySignature(Set<String> apps) {
        for (String app : apps) {
            addToSet(APPS_WITH_MY_SIGNATURE, app);
        }
    }

    public static boolean isAppWithMySignature(String app) {
        return getSet(APPS_WITH_MY_SIGNATURE).contains(app);
    }

    public static boolean isDeveloper() {
        return prefs().getBoolean(IS_DEVELOPER, false);
    }

    public static void setIsDeveloper(boolean isDeveloper) {
        prefs().edit().putBoolean(IS_DEVELOPER, isDeveloper).commit();
    }

    /**
     * A copy: the set that SharedPreferences returns must not be changed.
     */
    private static Set<String> getSet(String key) {
        return new HashSet<String>(prefs().getStringSet(key, new HashSet<String>()));
    }

    private static void addToSet(String key, String value) {
        synchronized (lock) {
            Set<String> set = getSet(key);
            set.add(value);
            prefs().edit().putStringSet(key, set).commit();
        }
    }
}
