/*
 * Checks AppSettings.initDefaults against the default shared preferences under a chosen default
 * locale. A fresh store gets the defaults, the unit follows the locale, and values already present
 * are kept. The locale is set before each call and put back after each test, because it is shared
 * by the whole JVM.
 */
package com.jalnetra.wearweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.jalnetra.util.DefaultSharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppSettingsTest {

    /**
     * Captured when the test instance is created, before any test changes the default.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * The locale has to be set before initDefaults runs, since the unit default follows it:
     * Locale.US gives "Imperial" and Locale.GERMANY gives "Metric".
     */
    private SharedPreferences initDefaultsIn(Locale locale) {
        Locale.setDefault(locale);
        Context context = RuntimeEnvironment.getApplication();
        AppSettings.initDefaults(context);
        return DefaultSharedPreferences.get(context);
    }

    @Test
    public void freshInstallGetsTheDefaults() {
        SharedPreferences prefs = initDefaultsIn(Locale.US);

        assertTrue(prefs.getBoolean(AppSettings.SHOW_ALERT_NOTIFICATION_PREFERENCE, false));
        assertTrue(prefs.getBoolean(AppSettings.SHOW_NOTIFICATION_PREFERENCE, false));
        // 480 minutes after midnight is 8:00.
        assertEquals(480, prefs.getInt(AppSettings.NOTIFICATION_MINUTE_OF_DAY_PREFERENCE, 0));
        assertTrue(prefs.getBoolean(AppSettings.SHOW_CALENDAR_BUTTON_PREFERENCE, false));
        assertEquals("Imperial", prefs.getString(AppSettings.UNIT_PREFERENCE, null));
    }

    @Test
    public void germanyGetsMetric() {
        assertEquals("Metric", initDefaultsIn(Locale.GERMANY).getString(AppSettings.UNIT_PREFERENCE, null));
    }

    @Test
    public void valuesAlreadySetStay() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so both values are in place before initDefaults runs. Each
        // value differs from the US default, so finding it unchanged shows that initDefaults does
        // not overwrite.
        DefaultSharedPreferences.get(context).edit()
                .putBoolean(AppSettings.SHOW_NOTIFICATION_PREFERENCE, false)
                .putString(AppSettings.UNIT_PREFERENCE, "Metric")
                .commit();

        SharedPreferences prefs = initDefaultsIn(Locale.US);

        assertFalse(prefs.getBoolean(AppSettings.SHOW_NOTIFICATION_PREFERENCE, true));
        assertEquals("Metric", prefs.getString(AppSettings.UNIT_PREFERENCE, null));
    }
}
