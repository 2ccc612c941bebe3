/*
 * Resolves a location from a serialized intent extra, or else from the intent's data string, and
 * finishes at once when neither gives one. It then starts two separate WeatherApi queries whose
 * callbacks fill the current-weather views and rebuild the hourly list; either may arrive first. A
 * null current reply leaves its views as laid out, while a null hourly reply leaves the hourly
 * section empty.
 */
package com.jalnetra.wearweather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetra.util.IntentHelper;
import com.jalnetra.wearlibrary.wear.activities.WearActivityBase;
import com.jalnetra.wearlibrary.wear.features.PhoneData;

import java.util.ArrayList;

/**
 * The weather of one location: the current weather and the hourly forecast. The location comes
 * from the intent, or as a city in its data, as the complication's tap sends it.
 */
public class WeatherActivity extends WearActivityBase {
    private static final String EXTRA_LOCATION = "EXTRA_LOCATION";

    public static void showWeather(Activity activity, WeatherApiBase.LocationData location) {
        Intent intent = new Intent(activity, WeatherActivity.class);
        // IntentHelper carries the whole LocationData, and onCreate reads it back under the same
        // key.
        IntentHelper.putExtra(intent, EXTRA_LOCATION, location);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);

        WeatherApiBase.LocationData location = (WeatherApiBase.LocationData) IntentHelper.getObject(getIntent(), EXTRA_LOCATION);
        if (location == null && getIntent().getData() != null) {
            // The data URI's full string is taken as the city name, without parsing.
            location = findLocation(getIntent().getData().toString());
        }
        if (location == null) {
            // Without a location there is nothing to query, so the activity ends before any
            // request starts.
            finish();
            return;
        }
        ((TextView) findViewById(R.id.weatherCity)).setText(location.city);

        WeatherApi.getInstance().queryCurrentWeather(location, new PhoneData.PhoneDataCallback<WeatherApiBase.WeatherData>() {
            @Override
            public void onDataReceived(WeatherApiBase.WeatherData data) {
                // A null reply changes no view.
                if (data != null) {
                    ((ImageView) findViewById(R.id.weatherIcon)).setImageDrawable(WeatherHelpers.getIcon(WeatherActivity.this, data.id, data.icon, data.cloudiness));
                    ((TextView) findViewById(R.id.weatherTemperature)).setText(WeatherHelpers.getTemperatureString(WeatherActivity.this, data.temperature));
                    ((TextView) findViewById(R.id.weatherDescription)).setText(data.description);
                    ((TextView) findViewById(R.id.weatherDetails)).setText(getString(R.string.weather_details,
                            data.windSpeed, data.pressure, data.humidty, time(data.sunrise), time(data.sunset)));
                }
            }

            @Override
            public Context getContext() {
                return WeatherActivity.this;
            }
        });
        WeatherApi.getInstance().queryHourlyWeather(location, new PhoneData.PhoneDataCallback<ArrayList<WeatherApiBase.HourlyWeatherData>>() {
            @Override
            public void onDataReceived(ArrayList<WeatherApiBase.HourlyWeatherData> list) {
                LinearLayout hourly = (LinearLayout) findViewById(R.id.weatherHourly);
                // Cleared first, so a repeated callback replaces the rows instead of adding to
                // them.
                hourly.removeAllViews();
                for (WeatherApiBase.HourlyWeatherData data : list == null ? new ArrayList<WeatherApiBase.HourlyWeatherData>() : list) {
                    TextView hour = new TextView(WeatherActivity.this);
                    hour.setText(getString(R.string.weather_hour, time(data.timestamp),
                            WeatherHelpers.getTemperatureString(WeatherActivity.this, data.temperature), data.description));
                    hourly.addView(hour);
                }
            }

            @Override
            public Context getContext() {
                return WeatherActivity.this;
            }
        });
    }

    /**
     * The saved location of that city, or a location of that city alone.
     */
    private static WeatherApiBase.LocationData findLocation(String city) {
        // Compares city names exactly, case included; the first saved match wins.
        for (WeatherApiBase.LocationData location : WeatherApi.getInstance().getLocations()) {
            if (location.city.equals(city)) {
                return location;
            }
        }
        // An unknown city gets a location with only the city set, so its country stays null and
        // the query sends the city name alone.
        WeatherApiBase.LocationData location = new WeatherApiBase.LocationData();
        location.city = city;
        return location;
    }

    private CharSequence time(long seconds) {
        // Seconds become milliseconds and are formatted in the device's 12- or 24-hour style.
        // Example: 3600 becomes 3600000 ms, one hour after the epoch.
        return DateFormat.getTimeFormat(this).format(seconds * 1000);
    }
}
