/*
 * Plays both ends of settings sync in one process. The phone's ApplicationSettings end is
 * registered before each test, and changes are made on PhoneSettingsActivity or written straight
 * to preferences. The /settings_update messages the phone sends are fed into
 * WatchConnectionService as if they came from phone-1. Because both ends share one preferences
 * file, watchHolds resets it to what the watch alone would hold before each delivery, so each
 * update can be seen being applied.
 */
package com.jalnetra.wearweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.jalnetra.wearlibrary.WearMessages;
import com.jalnetra.wearlibrary.phone.connection.Connection;
import com.jalnetra.wearlibrary.phone.connection.PhoneConnectionService;
import com.jalnetra.wearlibrary.wear.connection.WatchConnectionService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.function.Consumer;

/**
 * The phone's settings screen and the watch, with the phone's end of the settings added as
 * PhoneApplication adds it. Both apps keep their preferences in this one process: before a
 * message reaches a side, that side's own values are put in place.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchSettingsTest extends WearAppTestBase {
    private SharedPreferences prefs;
    private WatchConnectionService watch;

    @Before
    public void phoneEnd() {
        Connection.add(application, com.jalnetra.wearlibrary.phone.features.ApplicationSettings.class);
        prefs = PreferenceManager.getDefaultSharedPreferences(application);
        watch = Robolectric.setupService(WatchConnectionService.class);
    }

    /**
     * Runs the change on a live screen, then takes the screen through pause, stop and destroy.
     */
    private void onPhoneScreen(Consumer<PhoneSettingsActivity> change) {
        ActivityController<PhoneSettingsActivity> screen = Robolectric.buildActivity(PhoneSettingsActivity.class).setup();
        change.accept(screen.get());
        screen.pause().stop().destroy();
    }

    /**
     * The watch's own preferences, which do not hold the phone's values yet.
     */
    private void watchHolds(long syncVersion) {
        // The sync version is kept under "__sync_version", and the tests read it after an update
        // to see what the watch now holds.
        prefs.edit().remove(AppSettings.UNIT_PREFERENCE).remove(AppSettings.SHOW_CALENDAR_BUTTON_PREFERENCE)
                .putLong("__sync_version", syncVersion).commit();
    }

    /**
     * Only the newest update sent to the target is delivered. If none was sent, updates.size() - 1
     * is -1 and get throws.
     */
    private void handLastUpdateToWatch(String target) {
        List<byte[]> updates = WearMessages.allSent("/settings_update", target);
        watch.onMessageReceived(WearMessages.dataEvent("phone-1", "/settings_update", updates.get(updates.size() - 1)));
    }

    @Test
    public void changesOnThePhonesScreenReachTheWatch() throws Exception {
        prefs.edit().putString(AppSettings.UNIT_PREFERENCE, "Metric").commit();
        onPhoneScreen(screen -> ((ListPreference) screen.findPreference(AppSettings.UNIT_PREFERENCE)).setValue("Imperial"));
        // The watch holds version 1. After the phone's Imperial update it holds Imperial and
        // version 2, and the weather screen shows °F.
        watchHolds(1);
        handLastUpdateToWatch("all nodes");
        assertEquals("Imperial", prefs.getString(AppSettings.UNIT_PREFERENCE, null));
        assertEquals(2, prefs.getLong("__sync_version", 0));
        assertTrue(texts(weatherScreen("Berlin", "DE")).get(1).endsWith("°F"));

        onPhoneScreen(screen -> ((ListPreference) screen.findPreference(AppSettings.UNIT_PREFERENCE)).setValue("Metric"));
        watchHolds(2);
        handLastUpdateToWatch("all nodes");
        assertEquals("Metric", prefs.getString(AppSettings.UNIT_PREFERENCE, null));
        assertTrue(texts(weatherScreen("Berlin", "DE")).get(1).endsWith("°C"));

        onPhoneScreen(screen -> ((CheckBoxPreference) screen.findPreference(AppSettings.SHOW_CALENDAR_BUTTON_PREFERENCE)).setChecked(false));
        // Here each applied update leaves the version one above what the watch held: 1 became 2
        // above, and 3 becomes 4.
        watchHolds(3);
        handLastUpdateToWatch("all nodes");
        assertFalse(prefs.getBoolean(AppSettings.SHOW_CALENDAR_BUTTON_PREFERENCE, true));
        assertEquals(4, prefs.getLong("__sync_version", 0));
    }

    @Test
    public void watchWithAnOlderSyncVersionAsksAndGetsThePhonesSettings() throws Exception {
        watchHolds(2);
        // On connecting, the watch asks for settings with an empty string followed by its own
        // version, 2.
        watch.onPeerConnected(null);
        Connection.MessageInputStream get = WearMessages.sent("/settings_get", "all nodes");
        assertEquals("", get.readUTF());
        assertEquals(2, get.readLong());

        // The phone's, changed since.
        prefs.edit().putString(AppSettings.UNIT_PREFERENCE, "Metric").putBoolean(AppSettings.SHOW_CALENDAR_BUTTON_PREFERENCE, false)
                .putLong("__sync_version", 3).commit();
        // The phone's end answers the recorded request as coming from watch-1, so its update is
        // addressed to watch-1 and not to all nodes.
        Robolectric.setupService(PhoneConnectionService.class).onMessageReceived(
                WearMessages.dataEvent("watch-1", "/settings_get", WearMessages.allSent("/settings_get", "all nodes").get(0)));
        watchHolds(2);
        handLastUpdateToWatch("watch-1");
        assertEquals("Metric", prefs.getString(AppSettings.UNIT_PREFERENCE, null));
        assertFalse(prefs.getBoolean(AppSettings.SHOW_CALENDAR_BUTTON_PREFERENCE, true));
        // The watch takes the phone's newer values along with its version, 3.
        assertEquals(3, prefs.getLong("__sync_version", 0));
    }
}
