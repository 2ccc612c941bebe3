package com.jalnetra.wearlibrary.phone.activities;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalnetra.marketing.InAppShop;
import com.jalnetra.wearlibrary.phone.connection.Connection;
import com.jalnetra.wearlibrary.phone.features.ApplicationSettings;
import com.jalnetra.wearlibrary.phone.features.LicenseState;

import java.util.Set;

/**
 * A settings screen whose changes go to the watch through ApplicationSettings. Settings of the
 * full version can be changed only with it: trying opens the shop instead.
 */
public abstract class SettingsActivityBase extends AppCompatPreferenceActivity {
    private final SharedPreferences.OnSharedPreferenceChangeListener listener = (preferences, key) -> {
        ApplicationSettings settings = Connection.get(this, ApplicationSettings.class);
        if (settings != null && key != null) {
            settings.onChangePreferences("", key);
        }
    };

    /**
     * The keys that only the full version may change.
     */
    protected abstract Set<String> getFullVersionKeys();

    /**
     * From here on, after the screen has set its preferences up: the defaults it writes then are
     * no change of the user's.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    protected void onPause() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(listener);
        super.onPause();
    }

    /**
     * True blocks the change.
     */
    public boolean onInterceptChangePreference(String key) {
        if (getFullVersionKeys().contains(key) && !LicenseState.isFullVersion(this)) {
            InAppShop.getInstance().showShop(this, "settings");
            return true;
        }
        return false;
    }
}
