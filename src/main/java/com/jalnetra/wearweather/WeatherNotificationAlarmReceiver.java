/*
 * Sets a wake-up alarm for the next occurrence of a minute of the day. When the alarm fires, the
 * receiver sets it again for the following day and shows the current weather of the first
 * location. A firing with the setting off returns before setting the alarm again, which ends the
 * chain.
 */
package com.jalnetra.wearweather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnetra.util.DefaultSharedPreferences;
import com.jalnetra.wearlibrary.wear.features.PhoneData;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The daily weather notification: an alarm at the chosen minute of the day shows the current
 * weather of the first location, and sets the next day's alarm while the setting is on.
 */
public class WeatherNotificationAlarmReceiver extends BroadcastReceiver {

    public static void scheduleWeatherNotifications(Context context, int minuteOfDay) {
        Calendar next = Calendar.getInstance();
        // The minute of the day splits into an hour and a minute: 450 gives 7:30, and 0 gives
        // midnight.
        next.set(Calendar.HOUR_OF_DAY, minuteOfDay / 60);
        next.set(Calendar.MINUTE, minuteOfDay % 60);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // A time already reached today moves to tomorrow. At 09:00 with 480, the alarm is set for
        // 08:00 the next day, and at exactly 08:00:00.000 it also moves to the next day.
        if (!next.after(Calendar.getInstance())) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The same request code and intent give an equal PendingIntent each time, so a new
        // schedule replaces the pending alarm instead of adding a second one.
        PendingIntent alarm = PendingIntent.getBroadcast(context, 0,
                new Intent(context, WeatherNotificationAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), alarm);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (!DefaultSharedPreferences.get(context).getBoolean(AppSettings.SHOW_NOTIFICATION_PREFERENCE, true)) {
            return;
        }
        // The alarm is set again before the query, so the next day's alarm stands even if no
        // locations or weather arrive. An unset time here gives 480, which is 08:00.
        scheduleWeatherNotifications(context, DefaultSharedPreferences.get(context).getInt(AppSettings.NOTIFICATION_MINUTE_OF_DAY_PREFERENCE, 8 * 60));
        WeatherApi.getInstance().queryLocations(new PhoneData.PhoneDataCallback<ArrayList<WeatherApiBase.LocationData>>() {
            @Override
            public void onDataReceived(ArrayList<WeatherApiBase.LocationData> locations) {
                if (locations == null || locations.isEmpty()) {
                    return;
                }
                // Only the first location in the returned order is used.
                final WeatherApiBase.LocationData location = locations.get(0);
                WeatherApi.getInstance().queryCurrentWeather(location, new PhoneData.PhoneDataCallback<WeatherApiBase.WeatherData>() {
                    @Override
                    public void onDataReceived(WeatherApiBase.WeatherData data) {
                        if (data != null) {
                            WeatherNotifications.showDailyNotification(context, location, data);
                        }
                    }

                    @Override
                    public Context getContext() {
                        return context;
                    }
                });
            }

            @Override
            public Context getContext() {
                return context;
            }
        });
    }
}
