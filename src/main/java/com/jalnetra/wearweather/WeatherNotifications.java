/*
 * Posts the app's two kinds of notification through the system NotificationManager: a weather
 * alert for a location and a daily summary of current weather. Each public entry point formats a
 * title and text and hands them to the shared show helper. The helper attaches an intent that
 * opens WeatherActivity with the city as its data URI. Alerts are keyed by the city's hash, so a
 * newer alert for the same city replaces the older one. The daily notification always uses one
 * fixed id, so only the latest is shown.
 */
package com.jalnetra.wearweather;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;

/**
 * The watch app's notifications: a weather alert per location, and the daily weather. Both open
 * the weather of their location.
 */
public class WeatherNotifications {
    /**
     * The same id is used for every daily notification, so each posting replaces the one before
     * it.
     */
    static final int DAILY_NOTIFICATION_ID = 24680;

    /**
     * The timestamp is multiplied by 1000 before formatting, so it is read as seconds. For
     * example, 1600000000 becomes 1600000000000 ms. The time is then formatted in the device's 12-
     * or 24-hour style.
     */
    public static void showAlertNotification(Context context, WeatherApiBase.LocationData location, WeatherApiBase.HourlyWeatherData data) {
        show(context, location, location.city.hashCode(), context.getString(R.string.weather_alert_title, location.city),
                context.getString(R.string.weather_alert_text, data.description, DateFormat.getTimeFormat(context).format(data.timestamp * 1000)));
    }

    static void showDailyNotification(Context context, WeatherApiBase.LocationData location, WeatherApiBase.WeatherData data) {
        show(context, location, DAILY_NOTIFICATION_ID, location.city,
                WeatherHelpers.getTemperatureString(context, data.temperature) + " " + data.description);
    }

    /**
     * The id is both the notification id and the PendingIntent request code. FLAG_UPDATE_CURRENT
     * makes a repeat posting under the same id refresh its intent rather than keep a stale one.
     * Auto-cancel clears the notification once tapped.
     */
    private static void show(Context context, WeatherApiBase.LocationData location, int id, String title, String text) {
        Intent intent = new Intent(context, WeatherActivity.class).setData(Uri.parse(location.city));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "other")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
    }
}
