/*
 * Writes first-run defaults for the app's preferences and reads the calendar-button flag.
 * initDefaults only fills keys that are absent, so choices the user already saved survive repeated
 * calls. The unit default is picked from the device locale.
 */
package com.jalnetra.wearweather;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnetra.util.DefaultSharedPreferences;

import java.util.Locale;

public class AppSettings {

	public static final String SHOW_NOTIFICATION_PREFERENCE = "general_notification_time_setting";
	public static final String NOTIFICATION_MINUTE_OF_DAY_PREFERENCE = "general_notification_time_setting_minute_of_day";
    public static final String SHOW_CALENDAR_BUTTON_PREFERENCE = "general_show_calendar_setting";
	public static final String UNIT_PREFERENCE = "general_units_setting";
	public static final String SHOW_ALERT_NOTIFICATION_PREFERENCE = "general_weather_alert_setting";

	public static void initDefaults(Context context) {
		SharedPreferences prefs = DefaultSharedPreferences.get(context);

		if (!prefs.contains(SHOW_ALERT_NOTIFICATION_PREFERENCE)) {
			prefs.edit().putBoolean(SHOW_ALERT_NOTIFICATION_PREFERENCE, true).commit();
		}
		if (!prefs.contains(SHOW_NOTIFICATION_PREFERENCE)) {
			prefs.edit().putBoolean(SHOW_NOTIFICATION_PREFERENCE, true).commit();
		}
		if (!prefs.contains(NOTIFICATION_MINUTE_OF_DAY_PREFERENCE)) {
			// Minute of day: 8 * 60 = 480, which is 08:00.
			prefs.edit().putInt(NOTIFICATION_MINUTE_OF_DAY_PREFERENCE, 8 * 60).commit();
		}
		if (!prefs.contains(UNIT_PREFERENCE)) {
			// Null locale gives Metric; with a country set, US, LR and MM give Imperial and any
			// other gives Metric; with no country but English language, Imperial; otherwise
			// Metric. So en_GB gets Metric while plain "en" gets Imperial.
			if (Locale.getDefault() == null)
				prefs.edit().putString(UNIT_PREFERENCE, "Metric").commit();

			else if (Locale.getDefault().getCountry() != null && !Locale.getDefault().getCountry().isEmpty()) {
				switch (Locale.getDefault().getCountry()) {
					//most common imperial countries
					case "US": // USA
					case "LR": // Liberia
					case "MM": // Myanmar
						prefs.edit().putString(UNIT_PREFERENCE, "Imperial").commit();
						break;
					default:
						prefs.edit().putString(UNIT_PREFERENCE, "Metric").commit();
				}
			} else if (Locale.getDefault().getLanguage() != null && !Locale.getDefault().getLanguage().isEmpty()
					&& new Locale("en").getLanguage().equals(Locale.getDefault().getLanguage())) {
				prefs.edit().putString(UNIT_PREFERENCE, "Imperial").commit();
			} else
				prefs.edit().putString(UNIT_PREFERENCE, "Metric").commit();
		}
        if (!prefs.contains(SHOW_CALENDAR_BUTTON_PREFERENCE)) {
            prefs.edit().putBoolean(SHOW_CALENDAR_BUTTON_PREFERENCE, true).commit();
        }
	}

    public static boolean showCalendarButton(Context context) {
        SharedPreferences prefs = DefaultSharedPreferences.get(context);
        // Falls back to true, the same value initDefaults writes, so the answer does not change if
        // initDefaults has not run yet.
        return prefs.getBoolean(SHOW_CALENDAR_BUTTON_PREFERENCE, true);
    }
}
