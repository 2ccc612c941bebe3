package com.jalnetra.wearweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.jalnetra.wearlibrary.wear.features.CompanionApp;
import com.jalnetra.wearlibrary.wear.features.PhoneActions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WatchLocationsTest {
    private Application application;
    private final List<String> results = new ArrayList<String>();

    @Before
    public void startWatch() throws Exception {
        application = RuntimeEnvironment.getApplication();
    }

    private static WeatherApiBase.LocationData location(String city, String country) {
        WeatherApiBase.LocationData location = new WeatherApiBase.LocationData();
        location.city = city;
        location.country = country;
        return location;
    }

    private PhoneActions.PhoneActionCallback callback() {
        return new PhoneActions.PhoneActionCallback() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onTimeout() {
                results.add("timeout");
            }

            @Override
            public void onFail(String message) {
                results.add("fail");
            }
        };
    }

    private List<String> cities() throws Exception {
        WatchStart.Received<ArrayList<WeatherApiBase.LocationData>> received = new WatchStart.Received<>();
        WeatherApi.getInstance().queryLocations(received);
        List<String> cities = new ArrayList<String>();
        for (WeatherApiBase.LocationData location : received.await()) {
            cities.add(location.city);
        }
        return cities;
    }

    @Test
    public void standaloneLocationsAreStoredKeptAndRemoved() throws Exception {
        CompanionApp.setUserChoiceStandalone(application);
        WatchStart.start(application);
        WeatherApi.getInstance().addLocation(location("Paris", "FR"), callback());
        WeatherApi.getInstance().addLocation(location("Berlin", "DE"), callback());
        WeatherApi.getInstance().addLocation(location("Paris", "US"), callback());
        assertTrue(WatchStart.waitFor(() -> results.size() == 3));

        WatchStart.start(application);
        assertEquals(List.of("Paris", "Berlin"), cities());

        WeatherApi.getInstance().removeLocationAction(location("Paris", "FR"), callback());
        assertTrue(WatchStart.waitFor(() -> results.size() == 4));
        assertEquals(List.of("success", "success", "success", "success"), results);
        assertEquals(List.of("Berlin"), cities());
    }

    @Test
    public void actionForThePhoneTimesOutWithoutAPhone() throws Exception {
        WatchStart.start(application);
        WeatherApi.getInstance().addLocation(location("Paris", "FR"), callback());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(List.of("timeout"), results);
    }
}
