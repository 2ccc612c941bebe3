/*
 * Takes the newest last-known fix across the enabled providers, or else asks the network provider
 * for a single update on the main looper, then searches the city list for the nearest city on a
 * worker thread. The worker polls until CityHelper's list is ready, compares distances from
 * Location.distanceBetween and posts the nearest city to the listener on the main thread. init
 * must have set the shared context first, which CityHelper.getInstance does.
 */
package com.jalnetra.wearweather;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Finds the city of the city list nearest to the device's location, from the last known location
 * or else the next one that the location service reports.
 */
class LocationHelper {
    private static LocationHelper instance;
    /**
     * Application context set by init and used by every call of the singleton.
     */
    private static Context context;

    /**
     * Only the latest listener is kept; a search still running reports to whichever listener is
     * set when it finishes.
     */
    private ClosestCityListener listener;

    interface ClosestCityListener {
        void closestCityFound(City city);
    }

    static synchronized void init(Context context) {
        LocationHelper.context = context.getApplicationContext();
    }

    public static synchronized LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    /**
     * Without a location permission nothing is reported.
     */
    public void setClosestCityListener(ClosestCityListener listener) {
        this.listener = listener;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location last = null;
            // Only enabled providers are asked, and the fix with the latest time wins, so an older
            // fix from one provider loses to a newer one from another.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            if (last != null) {
                findClosestCity(last);
            } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        findClosestCity(location);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                }, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // no location permission
        }
    }

    private void findClosestCity(final Location location) {
        new Thread(() -> {
            CityHelper cityHelper = CityHelper.getInstance(context);
            cityHelper.init();
            // Checks every 100 ms until the list is published; an interrupt ends the search
            // without a report.
            while (!cityHelper.isCitiesListReady()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
            City closest = null;
            float closestDistance = Float.MAX_VALUE;
            float[] distance = new float[1];
            for (City city : cityHelper.getCitiesList()) {
                // distance[0] receives metres. Example: cities 1200 m and 800 m away leave
                // closestDistance at 800 and the nearer city as closest.
                Location.distanceBetween(location.getLatitude(), location.getLongitude(), city.getLatitude(), city.getLongitude(), distance);
                if (distance[0] < closestDistance) {
                    closestDistance = distance[0];
                    closest = city;
                }
            }
            final City found = closest;
            // An empty city list leaves closest null, and nothing is posted.
            if (found != null) {
                new Handler(Looper.getMainLooper()).post(() -> listener.closestCityFound(found));
            }
        }, "LocationHelper").start();
    }
}
