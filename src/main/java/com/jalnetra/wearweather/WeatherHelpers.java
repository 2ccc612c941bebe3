package com.jalnetra.wearweather;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.jalnetra.util.DefaultSharedPreferences;

import java.util.Locale;

/**
 * Icons and texts for weather values. Temperatures arrive in degrees Celsius (the weather service
 * is asked in metric units) and are shown in the unit the settings hold.
 */
public class WeatherHelpers {

    /**
     * The icon of an OpenWeather condition id; clouds by their cover in percent.
     */
    public static Drawable getIcon(Context context, int id, String icon, int cloudiness) {
        int drawable;
        if (id < 300) {
            drawable = R.drawable.weather_thunderstorm;
        } else if (id < 600) {
            drawable = R.drawable.weather_rain;
        } else if (id < 700) {
            drawable = R.drawable.weather_snow;
        } else if (id < 800) {
            drawable = R.drawable.weather_mist;
        } else if (id == 800) {
            drawable = R.drawable.weather_clear;
        } else {
            drawable = cloudiness < 50 ? R.drawable.weather_partly_cloudy : R.drawable.weather_cloudy;
        }
        return context.getResources().getDrawable(drawable, null);
    }

    public static String getTemperatureString(Context context, double temperature) {
        if ("Imperial".equals(DefaultSharedPreferences.get(context).getString(AppSettings.UNIT_PREFERENCE, "Metric"))) {
            return String.format(Locale.getDefault(), "%d°F", Math.round(temperature * 9 / 5 + 32));
        }
        return String.format(Locale.getDefault(), "%d°C", Math.round(temperature));
    }

    /**
     * Thunderstorms, heavy rain, snow and tornados are worth an alert.
     */
    public static boolean isSignificantWeather(WeatherApiBase.HourlyWeatherData data) {
        return (data.id >= 200 && data.id < 300) || (data.id >= 502 && data.id <= 504)
                || (data.id >= 600 && data.id < 700) || data.id == 781;
    }
}
