/*
 * Serves the watch's location and weather requests from the phone. init builds one instance, whose
 * constructor first loads the stored locations and then registers a loader with PhoneData for each
 * of four selectors. The three weather loaders share one OpenWeatherProvider and ask it for the
 * selector's location. The add and remove location actions are registered with PhoneActions. Each
 * data selector gets its own ExecutionQueue, and the two actions share one.
 */
package com.jalnetra.wearweather.phone;

import android.content.Context;

import com.jalnetra.util.ExecutionQueue;
import com.jalnetra.wearlibrary.phone.features.PhoneActions;
import com.jalnetra.wearlibrary.phone.features.PhoneData;
import com.jalnetra.wearweather.OpenWeatherProvider;
import com.jalnetra.wearweather.WeatherApiBase;

import java.util.ArrayList;

/**
 * The phone's end of the watch's WeatherApi: it keeps the locations and loads the weather for a
 * watch that runs with its phone, answering the same selectors and actions.
 */
public class WeatherApi extends WeatherApiBase {
    private static WeatherApi instance;

    /**
     * Each call builds a new instance and so runs every registration in the constructor again.
     */
    public static void init(Context context) {
        instance = new WeatherApi(context);
    }

    private WeatherApi(Context context) {
        super(context);
        // The locations are loaded before the loaders are registered, so even the first locations
        // request sees the stored list.
        loadLocations();
        final OpenWeatherProvider provider = new OpenWeatherProvider();
        // The loader hands out a new list copied from locations, so later adds or removes do not
        // change a list already returned. The firstTime flag is ignored by all four loaders.
        PhoneData.register(context, LocationsSelector.class, 1, Long.MAX_VALUE, new ExecutionQueue(),
                (PhoneData.PhoneDataLoader<LocationsSelector, ArrayList<LocationData>>) (selector, firstTime) -> new ArrayList<LocationData>(locations));
        // The second numbers differ per selector: Long.MAX_VALUE for locations, then larger values
        // from current to hourly to daily weather.
        PhoneData.register(context, CurrentWeatherSelector.class, 1, 3600000, new ExecutionQueue(),
                (PhoneData.PhoneDataLoader<CurrentWeatherSelector, WeatherData>) (selector, firstTime) -> provider.getCurrentWeather(selector.location));
        PhoneData.register(context, HourlyWeatherSelector.class, 1, 10800000, new ExecutionQueue(),
                (PhoneData.PhoneDataLoader<HourlyWeatherSelector, ArrayList<HourlyWeatherData>>) (selector, firstTime) -> provider.getHourlyWeather(selector.location));
        PhoneData.register(context, DailyWeatherSelector.class, 1, 86400000, new ExecutionQueue(),
                (PhoneData.PhoneDataLoader<DailyWeatherSelector, ArrayList<DailyWeatherData>>) (selector, firstTime) -> provider.getDailyWeather(selector.location));
        // Adding and removing a location go through one shared queue, unlike the data loaders,
        // which each have their own.
        ExecutionQueue actions = new ExecutionQueue();
        PhoneActions.register(context, actions, AddLocationAction.class, (node, action) -> addLocation(action.location));
        PhoneActions.register(context, actions, RemoveLocationAction.class, (node, action) -> removeLocation(action.location));
    }
}
