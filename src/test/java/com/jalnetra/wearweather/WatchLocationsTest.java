/*
 * Runs the watch's location store in standalone mode: it adds locations, restarts the app with
 * restart, reads the locations back and removes one. In companion mode with no phone answering, an
 * action ends in timeout.
 */
package com.jalnetra.wearweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalnetra.wearlibrary.wear.features.CompanionApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WatchLocationsTest extends WearAppTestBase {
    private final Results results = new Results();


    /**
     * Waits for the query's answer and keeps only the city names, in their stored order.
     */
    private List<String> cities() throws Exception {
        Received<ArrayList<WeatherApiBase.LocationData>> received = new Received<>();
        WeatherApi.getInstance().queryLocations(received);
        List<String> cities = new ArrayList<String>();
        for (WeatherApiBase.LocationData location : received.await()) {
            cities.add(location.city);
        }
        return cities;
    }

    @Test
    public void standaloneLocationsAreStoredKeptAndRemoved() throws Exception {
        WeatherApi.getInstance().addLocation(location("Paris", "FR"), results);
        WeatherApi.getInstance().addLocation(location("Berlin", "DE"), results);
        // Paris, US shares its city with Paris, FR. Its add still reports success, yet after the
        // restart only Paris and Berlin are listed, so it is not kept as a third entry.
        WeatherApi.getInstance().addLocation(location("Paris", "US"), results);
        assertTrue(waitFor(() -> results.size() == 3));

        restart();
        assertEquals(List.of("Paris", "Berlin"), cities());

        WeatherApi.getInstance().removeLocationAction(location("Paris", "FR"), results);
        assertTrue(waitFor(() -> results.size() == 4));
        assertEquals(List.of("success", "success", "success", "success"), results);
        assertEquals(List.of("Berlin"), cities());
    }

    @Test
    public void actionForThePhoneTimesOutWithoutAPhone() throws Exception {
        CompanionApp.setUserChoiceCompanion(application);
        WeatherApi.getInstance().addLocation(location("Paris", "FR"), results);

        // No phone answers, so 31 seconds of simulated main-looper time are enough for the action
        // to report "timeout" and nothing else.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(List.of("timeout"), results);
    }
}
