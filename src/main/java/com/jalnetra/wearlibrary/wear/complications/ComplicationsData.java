/*
 * Stores each complication's text, PNG image and tap target in one private preferences file under
 * the complication id plus a suffix. The package-private getters read these back for the provider
 * service. setTextAndImage writes the values and then asks every complication provider in this
 * package to refresh, so the watch face pulls the new ones. addRefresher keeps at most one
 * repeating task per id, run on the main thread.
 */
package com.jalnetra.wearlibrary.wear.complications;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.wearable.complications.ComplicationProviderService;
import android.support.wearable.complications.ProviderUpdateRequester;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

/**
 * What each complication of the app shows, by its id: a text, an image and the activity a tap
 * opens, kept in the preferences for the provider service. A change asks the watch face to update
 * the app's providers; a refresher per id runs periodically to renew the data.
 */
public class ComplicationsData {
    /**
     * Uses the main looper, so every refresher runs on the UI thread whichever thread registered
     * it.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by its own monitor; holds each id's current repeating task so that it can be
     * cancelled when replaced.
     */
    private static final Map<String, Runnable> refreshers = new HashMap<String, Runnable>();

    public interface ComplicationRefresher {
        void refreshComplication();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("ComplicationsData", Context.MODE_PRIVATE);
    }

    /**
     * Replaces the refresher of that complication.
     */
    public static void addRefresher(Context context, String complication, final long periodMs, final ComplicationRefresher refresher) {
        synchronized (refreshers) {
            // Cancels the pending run of the refresher previously stored for this id, if there was
            // one.
            handler.removeCallbacks(refreshers.remove(complication));
            Runnable periodic = new Runnable() {
                @Override
                public void run() {
                    refresher.refreshComplication();
                    // Reposts itself after each run. Example: with periodMs 60000, the first
                    // refresh comes one minute after addRefresher and each later one a minute
                    // after the previous run.
                    handler.postDelayed(this, periodMs);
                }
            };
            refreshers.put(complication, periodic);
            handler.postDelayed(periodic, periodMs);
        }
    }

    public static void setTapAction(Context context, String complication, Class<? extends Activity> activity, Uri data) {
        // commit writes synchronously, so getTapAction sees the new values as soon as this
        // returns.
        getPreferences(context).edit()
                .putString(complication + "_tap_activity", activity.getName())
                .putString(complication + "_tap_data", data.toString())
                .commit();
    }

    /**
     * The png is stored as Base64 without line breaks, the form that getImage decodes.
     */
    public static void setTextAndImage(Context context, String complication, String text, byte[] png) {
        getPreferences(context).edit()
                .putString(complication + "_text", text)
                .putString(complication + "_image", Base64.encodeToString(png, Base64.NO_WRAP))
                .commit();
        // Only services of this package that handle the complication update request action are
        // asked to refresh.
        for (ResolveInfo provider : context.getPackageManager().queryIntentServices(
                new Intent(ComplicationProviderService.ACTION_COMPLICATION_UPDATE_REQUEST).setPackage(context.getPackageName()), 0)) {
            new ProviderUpdateRequester(context, new ComponentName(context, provider.serviceInfo.name)).requestUpdateAll();
        }
    }

    static String getText(Context context, String complication) {
        return getPreferences(context).getString(complication + "_text", null);
    }

    static byte[] getImage(Context context, String complication) {
        String image = getPreferences(context).getString(complication + "_image", null);
        // Decodes with the same flag used when storing.
        return image == null ? null : Base64.decode(image, Base64.NO_WRAP);
    }

    /**
     * Opens the activity with the data, or null when none was set.
     */
    static PendingIntent getTapAction(Context context, String complication) {
        String activity = getPreferences(context).getString(complication + "_tap_activity", null);
        if (activity == null) {
            return null;
        }
        Intent intent = new Intent().setComponent(new ComponentName(context, activity))
                .setData(Uri.parse(getPreferences(context).getString(complication + "_tap_data", "")))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using the id's hash as request code keeps each complication's PendingIntent apart;
        // FLAG_UPDATE_CURRENT makes a reused one carry this intent's extras.
        return PendingIntent.getActivity(context, complication.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
