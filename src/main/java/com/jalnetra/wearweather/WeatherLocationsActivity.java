/*
 * Lists the saved locations with an add entry at the end and routes taps: the add entry opens the
 * add screen, and any other row opens its weather or, in picker mode, ends the activity with the
 * chosen location as its result. The rows are rebuilt in onResume from queryLocations, so the list
 * is fetched again each time the activity returns to the front, including after the add screen
 * closes. The adapter and the listener tell the add entry from real rows only by identity with
 * ADD_LOCATION.
 */
package com.jalnetra.wearweather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalnetra.util.IntentHelper;
import com.jalnetra.wearlibrary.wear.activities.WearActivityBase;
import com.jalnetra.wearlibrary.wear.features.PhoneData;
import com.jalnetra.wearlibrary.wear.util.WearListViewAdpater;
import com.jalnetra.wearlibrary.wear.views.SearchableListActivityLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved locations, and an entry to add one. A tap on a location opens its weather, a long
 * press its settings. As a picker, a tap on a location answers the caller with it.
 */
public class WeatherLocationsActivity extends WearActivityBase {
    private static final String EXTRA_PICKER = "EXTRA_PICKER";
    private static final String EXTRA_LOCATION = "EXTRA_LOCATION";
    private static final int REQUEST_ADD_LOCATION = 3671;
    /**
     * A sentinel for the add row, compared with == throughout, so a real location with the same
     * field values is never taken for it; it is never passed to the weather or settings screens.
     */
    private static final WeatherApiBase.LocationData ADD_LOCATION = new WeatherApiBase.LocationData();

    private SearchableListActivityLayout<WeatherApiBase.LocationData> layout;

    public static void showWeatherLocationsActivity(Activity activity) {
        activity.startActivity(new Intent(activity, WeatherLocationsActivity.class));
    }

    public static void startPicker(Activity activity, int requestCode) {
        // Picker mode is only a flag in the intent; onItemClicked reads it back to choose between
        // returning a result and opening the weather.
        activity.startActivityForResult(new Intent(activity, WeatherLocationsActivity.class).putExtra(EXTRA_PICKER, true), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new SearchableListActivityLayout<WeatherApiBase.LocationData>(this);
        layout.setListAdapter(new WearListViewAdpater<WeatherApiBase.LocationData>() {
            @Override
            public int getBulletColor(WeatherApiBase.LocationData item) {
                return getResources().getColor(item == ADD_LOCATION ? R.color.colorPrimary : R.color.colorPrimaryDark, null);
            }

            @Override
            public int getBulletIcon(WeatherApiBase.LocationData item) {
                return item == ADD_LOCATION ? R.drawable.action_add : R.drawable.action_location;
            }

            @Override
            public CharSequence getText(WeatherApiBase.LocationData item) {
                return item == ADD_LOCATION ? getString(R.string.add_location) : item.city + ", " + item.country;
            }
        });
        layout.setOnUserInteractionListener(new SearchableListActivityLayout.OnUserInteractionListener<WeatherApiBase.LocationData>() {
            @Override
            public void onSearchFilterEntered(String newSearchFilter) {
            }

            @Override
            public void onSearchFilterChanged(String newSearchFilter) {
            }

            @Override
            public void onItemClicked(WeatherApiBase.LocationData item) {
                if (item == ADD_LOCATION) {
                    AddLocationActivity.showAddLocation(WeatherLocationsActivity.this, REQUEST_ADD_LOCATION);
                } else if (getIntent().getBooleanExtra(EXTRA_PICKER, false)) {
                    Intent result = new Intent();
                    // Stored under EXTRA_LOCATION, the key from which a caller of startPicker has
                    // to read the result intent.
                    IntentHelper.putExtra(result, EXTRA_LOCATION, item);
                    setResult(RESULT_OK, result);
                    finish();
                } else {
                    WeatherActivity.showWeather(WeatherLocationsActivity.this, item);
                }
            }

            @Override
            public void onItemLongClicked(WeatherApiBase.LocationData item) {
                // The add entry has no settings, so a long press on it does nothing.
                if (item != ADD_LOCATION) {
                    LocationSettingsActivity.showSettings(WeatherLocationsActivity.this, item);
                }
            }

            @Override
            public void onSwipeRefreshed() {
            }
        });
        layout.disableRefreshing();
        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WeatherApi.getInstance().queryLocations(new PhoneData.PhoneDataCallback<ArrayList<WeatherApiBase.LocationData>>() {
            @Override
            public void onDataReceived(ArrayList<WeatherApiBase.LocationData> locations) {
                List<WeatherApiBase.LocationData> items = new ArrayList<WeatherApiBase.LocationData>();
                // A null list, when no locations arrived, still yields a list holding the add
                // entry alone.
                if (locations != null) {
                    items.addAll(locations);
                }
                // Added last, so the add entry always sits below the locations.
                items.add(ADD_LOCATION);
                layout.setListItems(null, items);
            }

            @Override
            public Context getContext() {
                return WeatherLocationsActivity.this;
            }
        });
    }
}
