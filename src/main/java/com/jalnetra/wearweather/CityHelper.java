/*
 * Loads the selectable cities once per process on a background thread and keeps them in a
 * singleton that callers poll. init starts the load at most once; isCitiesListReady turns true
 * only when the thread publishes the finished list through the volatile field, so a reader never
 * sees a partly filled list. The first getInstance also hands its context to LocationHelper.
 */
package com.jalnetra.wearweather;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The cities one can add, read off the main thread from the asset cities.csv (name, country code,
 * latitude, longitude).
 */
class CityHelper {
    private static CityHelper instance;

    private final Context context;
    private volatile List<City> cities;
    private boolean loading;

    private CityHelper(Context context) {
        // The application context is kept, so the singleton holds no activity the caller may have
        // passed.
        this.context = context.getApplicationContext();
    }

    public static synchronized CityHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CityHelper(context);
            LocationHelper.init(context);
        }
        return instance;
    }

    public synchronized void init() {
        // Later calls return here even after the load has finished, so the asset is read once per
        // process.
        if (loading) {
            return;
        }
        loading = true;
        new Thread(() -> {
            List<City> list = new ArrayList<City>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("cities.csv"), StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    String[] city = line.split(",");
                    // Lines without exactly four comma-separated fields are skipped, so a city
                    // name containing a comma is dropped.
                    if (city.length == 4) {
                        list.add(new City(city[0], city[1], Double.parseDouble(city[2]), Double.parseDouble(city[3])));
                    }
                }
            } catch (IOException e) {
                Log.e("CityHelper", "Could not read the cities", e);
            }
            // After a read error the cities read so far are still published, so pollers stop
            // waiting.
            cities = list;
        }, "CityHelper").start();
    }

    public boolean isCitiesListReady() {
        return cities != null;
    }

    public List<City> getCitiesList() {
        return cities;
    }
}
