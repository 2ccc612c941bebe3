/*
 * Shows a one-entry settings screen for a location passed in the launching intent, and removes
 * that location once the user confirms. showSettings stores the location in the intent, and
 * getPreferences reads it back into currentLocation. A click on the entry opens a confirmation
 * screen. An OK result from that screen starts the removal action, which closes this screen on
 * success or shows a toast with the failure message.
 */
package com.jalnetra.wearweather;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.widget.Toast;

import com.jalnetra.util.IntentHelper;
import com.jalnetra.wearlibrary.wear.activities.ConfirmActivity;
import com.jalnetra.wearlibrary.wear.activities.WearPreferencesActivityBase;
import com.jalnetra.wearlibrary.wear.features.PhoneActions;

import java.util.ArrayList;
import java.util.List;

public class LocationSettingsActivity extends WearPreferencesActivityBase {

    private static final String EXTRA_LOCATION = "EXTRA_LOCATION";
    /**
     * Request code that lets onActivityResult recognize the result of this removal confirmation;
     * results with other codes are ignored.
     */
    private static final int REQUEST_REMOVE_LOCATION = 2065;

    public static void showSettings(Activity activity, WeatherApiBase.LocationData location) {
        Intent intent = new Intent(activity, LocationSettingsActivity.class);
        IntentHelper.putExtra(intent, EXTRA_LOCATION, location);
        activity.startActivity(intent);
    }

    /**
     * Set in getPreferences from the intent extra and read only when a removal is confirmed, so it
     * must be filled before that result arrives.
     */
    private WeatherApiBase.LocationData currentLocation;

    @Override
    protected List<Preference> getPreferences() {
        currentLocation = (WeatherApiBase.LocationData) IntentHelper.getObject(getIntent(), EXTRA_LOCATION);

        List<Preference> list = new ArrayList<Preference>();

        Preference locationNamePref = new Preference(this);
        locationNamePref.setTitle(R.string.remove_location);
        locationNamePref.setIcon(R.drawable.action_cancel);
        list.add(locationNamePref);

        return list;
    }

    @Override
    protected void onPreferenceClick(Preference preference) {
        // Matches the entry by its title text, so this check depends on getPreferences using the
        // same string resource for the title.
        if (preference.getTitle().equals(getString(R.string.remove_location))) {
            ConfirmActivity.show(this, REQUEST_REMOVE_LOCATION,
                    getString(R.string.location_will_be_removed),
                    getString(R.string.really_remove));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result, such as a cancelled confirmation, leaves the location as it is.
        if (requestCode == REQUEST_REMOVE_LOCATION && resultCode == RESULT_OK) {
            WeatherApi.getInstance().removeLocationAction(currentLocation, new PhoneActions.PhoneActionCallback() {
                @Override
                public void onSuccess() {
                    finish();
                }

                @Override
                public void onTimeout() {
                }

                @Override
                public void onFail(String msg) {
                    Toast.makeText(LocationSettingsActivity.this, getString(R.string.remove_location_failed) + " , " + msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
