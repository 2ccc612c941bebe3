/*
 * Counts app starts in its own preferences file. On the start that brings the count to ten, it
 * posts one notification whose tap opens the app's Play Store page. init is meant to be called
 * once per start; the count keeps rising past ten, so the notice does not return.
 */
package com.jalnetra.wearlibrary.wear.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.jalnetra.wearlibrary.R;

/**
 * Asks once, at the tenth start of the app, to rate it in the Play Store.
 */
public class RateNotification {
    private static final int STARTS_BEFORE_ASKING = 10;

    public static void init(Context context, int notificationId, int smallIcon, int appName) {
        SharedPreferences prefs = context.getSharedPreferences("RateNotification", Context.MODE_PRIVATE);
        // The count rises on every call and is committed before the check, e.g. the tenth call
        // stores 10 and notifies, and the eleventh stores 11 and returns.
        int starts = prefs.getInt("Starts", 0) + 1;
        prefs.edit().putInt("Starts", starts).commit();
        if (starts != STARTS_BEFORE_ASKING) {
            return;
        }
        // NEW_TASK lets the store page start from the notification's pending intent, outside any
        // activity.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Auto-cancel clears the notice on tap; notificationId serves as both the pending intent's
        // request code and the notification's id.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "other")
                .setSmallIcon(smallIcon)
                .setContentTitle(context.getString(R.string.rate_title, context.getString(appName)))
                .setContentText(context.getString(R.string.rate_text))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, notificationId, store, PendingIntent.FLAG_UPDATE_CURRENT));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, builder.build());
    }
}
