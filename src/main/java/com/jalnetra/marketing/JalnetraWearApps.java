/*
 * A fixed catalogue of one app: the weather watch app, which belongs to the "weather" collection.
 * The lookup methods answer from that single entry, and the context they take is used only to read
 * the feature and what's-new strings.
 */
package com.jalnetra.marketing;

import android.content.Context;

import com.jalnetra.wearlibrary.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The catalogue of the vendor's watch apps: this app, the collection (flat bundle) it belongs to,
 * its features and what is new in this version.
 */
public class JalnetraWearApps {
    /**
     * The collection that the single app belongs to, and the one getFlatBundleApps(Context) asks
     * for.
     */
    private static final String COLLECTION = "weather";

    public static class App {
        public final String packageName;
        public final String collection;
        public final int icon;
        public final int name;
        public final int description;
        public final boolean isReleased;

        App(String packageName, String collection, int icon, int name, int description, boolean isReleased) {
            this.packageName = packageName;
            this.collection = collection;
            this.icon = icon;
            this.name = name;
            this.description = description;
            this.isReleased = isReleased;
        }
    }

    /**
     * The only entry in the catalogue.
     */
    private static final App WEATHER = new App("com.jalnetra.wearweather", COLLECTION, R.drawable.ic_launcher,
            R.string.app_name, R.string.app_description, true);

    public static Set<String> getAllAppIds() {
        return Collections.singleton(WEATHER.packageName);
    }

    /**
     * Ignores the context and always answers the weather app.
     */
    public static App getThisApp(Context context) {
        return WEATHER;
    }

    public static List<App> getFlatBundleApps(Context context) {
        return getFlatBundleApps(context, getThisApp(context).collection);
    }

    public static List<App> getFlatBundleApps(Context context, String collection) {
        List<App> apps = new ArrayList<App>();
        // "weather" gives a list holding the weather app; any other collection, or null, gives an
        // empty list.
        if (WEATHER.collection.equals(collection)) {
            apps.add(WEATHER);
        }
        return apps;
    }

    /**
     * The collections of the vendor's other apps: none besides this app's.
     */
    public static Iterable<String> getOtherAppsCollections(Context context) {
        return Collections.emptyList();
    }

    /**
     * True only if some app of the collection is released: "weather" gives true, and any other
     * collection gives false.
     */
    public static boolean isReleased(Context context, String collection) {
        for (App app : getFlatBundleApps(context, collection)) {
            if (app.isReleased) {
                return true;
            }
        }
        return false;
    }

    public static int getAppIcon(Context context) {
        return getThisApp(context).icon;
    }

    public static String getFeaturesText(Context context) {
        return context.getString(R.string.full_version_features);
    }

    public static String getWhatsNewText(Context context) {
        return context.getString(R.string.whats_new);
    }
}
