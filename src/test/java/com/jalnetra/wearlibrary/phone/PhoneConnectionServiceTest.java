package com.jalnetra.wearlibrary.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.jalnetra.wearlibrary.WearMessages;
import com.jalnetra.wearlibrary.phone.connection.Connection;
import com.jalnetra.wearlibrary.phone.connection.PhoneConnectionService;
import com.jalnetra.wearweather.PhoneAppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneConnectionServiceTest extends PhoneAppTestBase {
    private PhoneConnectionService service;

    @Before
    public void startPhone() throws Exception {
        service = Robolectric.setupService(PhoneConnectionService.class);
    }

    @Test
    public void licenseQueryIsAnsweredWithTheUnpaidState() throws Exception {
        service.onMessageReceived(WearMessages.event("watch-1", "/license_query", null));

        Connection.MessageInputStream update = WearMessages.sent("/license_update", "watch-1");
        assertFalse(update.readBoolean());
        assertFalse(update.readBoolean());
    }

    @Test
    public void changedSettingIsStoredAndBumpsTheSyncVersion() throws Exception {
        service.onMessageReceived(WearMessages.event("watch-1", "/settings_changed", out -> {
            out.writeUTF("");
            out.writeUTF("general_units_setting");
            out.writeObject("Imperial");
        }));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(application);
        assertEquals("Imperial", prefs.getString("general_units_setting", null));
        assertEquals(2, prefs.getLong("__sync_version", 1));
        assertNotNull(WearMessages.sent("/settings_update", "all nodes"));
    }

    @Test
    public void connectivityQueryIsAnsweredToAllNodes() throws Exception {
        service.onMessageReceived(WearMessages.event("watch-1", "/connectivity_query", null));
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(WearMessages.sent("/connectivity_update", "all nodes"));
    }
}
