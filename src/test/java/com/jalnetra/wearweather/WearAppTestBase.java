package com.jalnetra.wearweather;

import static org.junit.Assert.assertTrue;

import com.jalnetra.wearlibrary.wear.features.CompanionApp;
import com.jalnetra.wearlibrary.wear.features.PhoneActions;

import org.junit.Before;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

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
        List<String> results = new ArrayList<String>();
        WeatherApi.getInstance().addLocation(location(city, country), new PhoneActions.PhoneActionCallback() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onTimeout() {
            }

            @Override
            public void onFail(String message) {
            }
        });
        assertTrue(waitFor(() -> !results.isEmpty()));
    }
}
