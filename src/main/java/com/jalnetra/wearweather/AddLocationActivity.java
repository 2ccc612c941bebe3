/*
 * Lets the user pick a city on the watch and sends it to the weather API as a new location.
 * onCreate builds a searchable list seeded with predefined cities, starts loading the full city
 * list, and listens for a closest city to show at the top while no search is active. Typing a
 * filter calls searchCity, which filters the loaded list or retries on the shared searchRetry
 * handler until the list is ready. Clicking a city calls addLocation and, on success, finishes
 * with RESULT_OK for the caller that used showAddLocation.
 */
package com.jalnetra.wearweather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.jalnetra.wearlibrary.wear.activities.WearActivityBase;
import com.jalnetra.wearlibrary.wear.features.PhoneActions;
import com.jalnetra.wearlibrary.wear.util.WearListViewAdpater;
import com.jalnetra.wearlibrary.wear.views.SearchableListActivityLayout;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class AddLocationActivity extends WearActivityBase {

    private GoogleApiClient googleApiClient;
    private SearchableListActivityLayout layout;
    // Retries of the search while the city list loads: a new search drops the older one's.
    private final Handler searchRetry = new Handler();

    /**
     * Started for result, so the caller's onActivityResult gets requestCode with RESULT_OK once a
     * location is added; on back it sees the default cancelled result.
     */
    public static void showAddLocation(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, AddLocationActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layout = new SearchableListActivityLayout(this);
        setContentView(layout);

        layout.setSearchEnabled(true);

        layout.setListAdapter(new WearListViewAdpater<City>() {
            @Override
            public int getBulletColor(City item) {
                return AddLocationActivity.this.getResources().getColor(R.color.colorPrimaryDark);
            }

            @Override
            public int getBulletIcon(City item) {
                return R.drawable.action_location;
            }

            @Override
            public CharSequence getText(City item) {
                return item.getName() + ", " + item.getCountryCode();
            }
        });

        // Starts loading the city list that searchCity reads; until isCitiesListReady is true,
        // searches keep retrying.
        CityHelper.getInstance(this).init();

        layout.setOnUserInteractionListener(new SearchableListActivityLayout.OnUserInteractionListener<City>() {
            @Override
            public void onSearchFilterEntered(String newSearchFilter) {
            }

            @Override
            public void onSearchFilterChanged(String newSearchFilter) {
                // A null or empty filter runs no search and leaves the list as it is shown.
                if (newSearchFilter != null && newSearchFilter.length() > 0) {
                    layout.setSearching(newSearchFilter);
                    searchCity(newSearchFilter);
                }
            }

            @Override
            public void onItemClicked(City item) {
                WeatherApiBase.LocationData location = new WeatherApiBase.LocationData();
                location.city = item.getName();
                location.country = item.getCountryCode();
                WeatherApi.getInstance().addLocation(location, new PhoneActions.PhoneActionCallback() {
                    @Override
                    public void onSuccess() {
                        // The launching intent is handed back unchanged as the result data.
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }

                    @Override
                    public void onTimeout() {
                    }

                    @Override
                    public void onFail(String message) {
                        // The activity stays open after a failure so the user can pick another
                        // city.
                        Toast.makeText(AddLocationActivity.this, R.string.add_location_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onItemLongClicked(City item) {
            }

            @Override
            public void onSwipeRefreshed() {
            }
        });

        String[] cityNames = getResources().getStringArray(R.array.predefined_cities_array);
        String[] countryCodes = getResources().getStringArray(R.array.predefined_countries_array);

        final List<City> predefinedCities = new ArrayList<City>();
        // The two arrays are paired by index, so countryCodes must be at least as long as
        // cityNames or this throws ArrayIndexOutOfBoundsException; coordinates are 0, 0 because
        // only name and country reach addLocation.
        for (int i = 0; i < cityNames.length; i++) {
            predefinedCities.add(new City(cityNames[i], countryCodes[i], 0, 0));
        }

        layout.setListItems(null, predefinedCities);

        LocationHelper.getInstance().setClosestCityListener(new LocationHelper.ClosestCityListener() {
            @Override
            public void closestCityFound(City city) {
                // only show the closest city while no search is active
                if (layout.getSearchFilter() == null || layout.getSearchFilter().isEmpty()) {
                    // Rebuilt from predefinedCities each time, so a later callback replaces the
                    // earlier closest city instead of stacking: three predefined cities always
                    // become four, with the found city first.
                    List<City> cities = new ArrayList<City>(predefinedCities);
                    cities.add(0, city);
                    layout.setListItems(layout.getSearchFilter(), cities);
                }
            }
        });

        layout.disableRefreshing();
    }

    /**
     * Matches case-insensitively on the city name only, not the country. While the list is
     * loading, retries every 5000 ms with the newest filter.
     */
    private void searchCity(final String searchFilter) {
        // Drops any pending retry, so typing "Par" then "Pari" leaves only the "Pari" search
        // scheduled.
        searchRetry.removeCallbacksAndMessages(null);
        if (CityHelper.getInstance(this).isCitiesListReady()) {
            List<City> cities = new ArrayList<City>();
            for (City city : CityHelper.getInstance(this).getCitiesList()) {
                // The filter is only checked against the name, so "paris" matches "Paris", while a
                // country code such as "fr" matches only names containing those letters.
                if (city.getName().toLowerCase().contains(searchFilter.toLowerCase()))
                    cities.add(city);
            }
            layout.setListItems(searchFilter, cities);
        } else {
            // cities list not loaded yet, retry later
            searchRetry.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchCity(searchFilter);
                }
            }, 5000);
        }
    }
}
