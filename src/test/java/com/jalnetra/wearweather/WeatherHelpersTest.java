/*
 * Unit tests, on Robolectric's plain Application, for two WeatherHelpers functions. The
 * temperature text follows the unit stored in default shared preferences, and a condition id
 * decides whether an hour counts as significant.
 */
package com.jalnetra.wearweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.jalnetra.util.DefaultSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeatherHelpersTest {

    @Test
    public void temperatureFollowsTheUnitSetting() {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the next call already reads the new unit.
        DefaultSharedPreferences.get(context).edit().putString(AppSettings.UNIT_PREFERENCE, "Metric").commit();
        // Metric keeps Celsius, and 20.2 is shown as 20°C.
        assertEquals("20°C", WeatherHelpers.getTemperatureString(context, 20.2));

        DefaultSharedPreferences.get(context).edit().putString(AppSettings.UNIT_PREFERENCE, "Imperial").commit();
        // Imperial converts first: 20.2 × 9/5 + 32 = 68.36, shown as 68°F.
        assertEquals("68°F", WeatherHelpers.getTemperatureString(context, 20.2));
    }

    @Test
    public void thunderstormIsSignificantAndClearIsNot() {
        WeatherApiBase.HourlyWeatherData hour = new WeatherApiBase.HourlyWeatherData();
        hour.id = 211;
        assertTrue(WeatherHelpers.isSignificantWeather(hour));
        hour.id = 800;
        assertFalse(WeatherHelpers.isSignificantWeather(hour));
    }
}
