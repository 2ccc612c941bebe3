/*
 * Queries the stub server through the watch's WeatherApi. The tests check the parsed current
 * weather and hourly forecast, an unknown city, and a server that is stopped and then started
 * again.
 */
package com.jalnetra.wearweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalnetra.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WatchWeatherTest extends WearAppTestBase {

    /**
     * Blocks until the query answers, and gives null when no weather was found.
     */
    private static WeatherApiBase.WeatherData current(String city, String country) throws Exception {
        Received<WeatherApiBase.WeatherData> received = new Received<>();
        WeatherApi.getInstance().queryCurrentWeather(location(city, country), received);
        return received.await();
    }

    @Test
    public void currentWeatherOfTwoCities() throws Exception {
        WeatherApiBase.WeatherData berlin = current("Berlin", "DE");
        WeatherApiBase.WeatherData paris = current("Paris", "FR");

        assertEquals("Clouds", berlin.description);
        assertEquals(1012, berlin.pressure, 0);
        assertEquals(71, berlin.humidty, 0);
        assertEquals(4.1, berlin.windSpeed, 0.01);
        assertEquals(250, berlin.windDegree);
        assertTrue(berlin.temperature > 7 && berlin.temperature < 18);
        // Sunrise and sunset are in seconds, 12 * 3600 = 43200 apart.
        assertEquals(12 * 3600, berlin.sunset - berlin.sunrise);
        assertEquals("Clear", paris.description);
        assertEquals(1016, paris.pressure, 0);
        assertEquals(64, paris.humidty, 0);
        assertTrue(paris.temperature > 10 && paris.temperature < 20);
    }

    @Test
    public void hourlyForecastStepsInOrder() throws Exception {
        Received<ArrayList<WeatherApiBase.HourlyWeatherData>> received = new Received<>();
        WeatherApi.getInstance().queryHourlyWeather(location("Berlin", "DE"), received);
        ArrayList<WeatherApiBase.HourlyWeatherData> hours = received.await();

        // There are eight forecast entries, each 3 * 3600 = 10800 seconds after the one before,
        // and the third one is the thunderstorm.
        assertEquals(8, hours.size());
        for (int i = 1; i < hours.size(); i++) {
            assertEquals(3 * 3600, hours.get(i).timestamp - hours.get(i - 1).timestamp);
        }
        assertEquals("Thunderstorm", hours.get(2).description);
    }

    @Test
    public void unknownCityGivesNoWeather() throws Exception {
        assertNull(current("Atlantis", "XX"));
    }

    @Test
    public void weatherLoadsOnceTheServerAnswersAgain() throws Exception {
        // The port is the text after the URL's last colon; for example, a URL ending in ":8080"
        // gives 8080.
        int port = Integer.parseInt(server.getUrl().substring(server.getUrl().lastIndexOf(':') + 1));
        server.stop();
        try {
            assertNull(current("Berlin", "DE"));
        } finally {
            // The replacement server reuses the old port and data directory. It is created in
            // finally, so the next query and later tests have a server even if the null check
            // fails.
            server = new StubServer(port, server.getDataDir());
        }
        // With the server back, the same query succeeds, so the earlier failure is not kept as the
        // answer.
        assertEquals("Clouds", current("Berlin", "DE").description);
    }
}
