package com.jalnetra.wearweather;

import static org.junit.Assert.assertTrue;

import com.jalnetra.wearlibrary.wear.features.CompanionApp;

import org.junit.Before;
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
}
