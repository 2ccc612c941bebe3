/*
 * Supplies the base complication provider service with WeatherApi's current-weather complication
 * key.
 */
package com.jalnetra.wearweather;

import com.jalnetra.wearlibrary.wear.complications.ComplicationProviderServiceBase;

public class CurrentWeatherComplication extends ComplicationProviderServiceBase {

    @Override
    protected String getComplication() {
        return WeatherApi.CURRENT_WEATHER_COMPLICATION;
    }
}
