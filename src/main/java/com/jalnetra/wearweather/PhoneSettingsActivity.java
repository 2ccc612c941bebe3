package com.jalnetra.wearweather;

import android.os.Bundle;

import com.jalnetra.wearlibrary.phone.activities.SettingsActivityBase;

import java.util.Set;

/**
 * The phone app's settings of the watch app: units, alerts, the daily notification and the
 * calendar button; alerts and the daily notification come with the full version.
 */
public class PhoneSettingsActivity extends SettingsActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }

    @Override
    protected Set<String> getFullVersionKeys() {
        return Set.of(AppSettings.SHOW_ALERT_NOTIFICATION_PREFERENCE, AppSettings.SHOW_NOTIFICATION_PREFERENCE);
    }
}
