/*
 * Checks CityHelper and LocationHelper under a plain Application. One test waits for the city list
 * to load and searches it by name. The other gives Robolectric's location manager a last known
 * network fix and waits for the closest-city listener to fire. Both poll with
 * WearAppTestBase.waitFor because the results arrive later.
 */
package com.jalnetra.wearweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CityTest {

    @Test
    public void searchFindsParisOnceTheListIsReady() throws Exception {
        CityHelper cities = CityHelper.getInstance(RuntimeEnvironment.getApplication());
        // init starts the loading, and the list is read only after isCitiesListReady returns true.
        cities.init();
        assertTrue(WearAppTestBase.waitFor(cities::isCitiesListReady));

        List<String> found = new ArrayList<String>();
        for (City city : cities.getCitiesList()) {
            // A substring match on the lower-cased name, so "par" matches "Paris". Exactly one
            // city must match.
            if (city.getName().toLowerCase().contains("par")) {
                found.add(city.getName() + "," + city.getCountryCode());
            }
        }
        assertEquals(List.of("Paris,FR"), found);
    }

    @Test
    public void closestCityToTheDeviceIsReported() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Coarse location permission, an enabled network provider and a fix at latitude 48.80,
        // longitude 2.13 set up the position that must resolve to Paris.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(48.80);
        location.setLongitude(2.13);
        location.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);

        AtomicReference<City> closest = new AtomicReference<City>();
        // Called for its side effect of creating the helper before the listener is set. The
        // returned instance is not used.
        CityHelper.getInstance(application);
        LocationHelper.getInstance().setClosestCityListener(closest::set);

        assertTrue(WearAppTestBase.waitFor(() -> closest.get() != null));
        assertEquals("Paris", closest.get().getName());
    }
}
