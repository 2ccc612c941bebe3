package com.jalnetra.wearweather;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jalnetra.util.IntentHelper;
import com.jalnetra.wearlibrary.wear.features.CompanionApp;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The watch app as its start runs it, in standalone mode.
 */
@Config(application = WearApplication.class)
public abstract class WearAppTestBase extends AppTestBase {

    @Before
    public void standalone() {
        CompanionApp.setUserChoiceStandalone(application);
    }

    /**
     * Adds the location as the add-location screen does, and waits until it is added.
     */
    protected void addLocation(String city, String country) throws Exception {
        Results results = new Results();
        WeatherApi.getInstance().addLocation(location(city, country), results);
        assertTrue(waitFor(() -> !results.isEmpty()));
    }

    /**
     * The city's weather screen, as the locations list opens it, once it shows the weather.
     */
    protected WeatherActivity weatherScreen(String city, String country) throws Exception {
        Intent intent = new Intent(application, WeatherActivity.class);
        IntentHelper.putExtra(intent, "EXTRA_LOCATION", location(city, country));
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class, intent).setup().get();
        assertTrue(texts(weather).toString(), waitFor(() -> texts(weather).size() > 10));
        return weather;
    }
}
