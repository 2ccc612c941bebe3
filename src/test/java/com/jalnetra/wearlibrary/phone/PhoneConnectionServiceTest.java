/*
 * Drives a PhoneConnectionService that Robolectric creates anew for each test. Each test builds a
 * message with WearMessages.event as if the watch "watch-1" had sent it, and then reads back what
 * the service sent, looked up with WearMessages.sent by path and target node. The tests cover five
 * paths: the license query, a setting change, the connectivity query, a failing phone action and
 * opening a data stream. Some answers appear only after work runs on the main looper, so those
 * tests idle the looper or poll with waitFor before they look.
 */
package com.jalnetra.wearlibrary.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.jalnetra.wearlibrary.WearMessages;
import com.jalnetra.wearlibrary.phone.connection.Connection;
import com.jalnetra.util.ExecutionQueue;
import com.jalnetra.wearlibrary.phone.connection.PhoneConnectionService;
import com.jalnetra.wearlibrary.phone.features.PhoneActions;
import com.jalnetra.wearlibrary.phone.features.PhoneDataStream;
import com.jalnetra.wearweather.PhoneAppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class PhoneConnectionServiceTest extends PhoneAppTestBase {
    private PhoneConnectionService service;

    @Before
    public void startPhone() throws Exception {
        // setupService builds the service and runs its onCreate, so no test sees state left by
        // another test's service.
        service = Robolectric.setupService(PhoneConnectionService.class);
    }

    @Test
    public void licenseQueryIsAnsweredWithTheUnpaidState() throws Exception {
        // A null writer gives a message with no payload.
        service.onMessageReceived(WearMessages.event("watch-1", "/license_query", null));

        Connection.MessageInputStream update = WearMessages.sent("/license_update", "watch-1");
        // The update is read as two booleans in order, and both must be false for the unpaid state
        // the test expects.
        assertFalse(update.readBoolean());
        assertFalse(update.readBoolean());
    }

    @Test
    public void changedSettingIsStoredAndBumpsTheSyncVersion() throws Exception {
        service.onMessageReceived(WearMessages.event("watch-1", "/settings_changed", out -> {
            // The payload is written in the order the service reads it: an empty first string,
            // then the preference key, then the value as an object.
            out.writeUTF("");
            out.writeUTF("general_units_setting");
            out.writeObject("Imperial");
        }));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(application);
        assertEquals("Imperial", prefs.getString("general_units_setting", null));
        // With 1 as the fallback for a missing key, reading 2 shows that the change moved the sync
        // version up by one step.
        assertEquals(2, prefs.getLong("__sync_version", 1));
        assertNotNull(WearMessages.sent("/settings_update", "all nodes"));
    }

    @Test
    public void connectivityQueryIsAnsweredToAllNodes() throws Exception {
        service.onMessageReceived(WearMessages.event("watch-1", "/connectivity_query", null));
        // Idling the main looper runs the tasks posted there, and the update checked below depends
        // on them.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(WearMessages.sent("/connectivity_update", "all nodes"));
    }

    @Test
    public void failingActionSendsItsMessage() throws Exception {
        // The handler throws for every action, so any String action fails with "no such " followed
        // by its value.
        PhoneActions.register(application, new ExecutionQueue(), String.class, (node, action) -> {
            throw new PhoneActions.PhoneActionException("no such " + action);
        });
        service.onMessageReceived(WearMessages.event("watch-1", "/phoneaction_execute", out -> {
            // 7 is the request id, which the failure message echoes. A second long, 0, goes before
            // the action object.
            out.writeLong(7);
            out.writeLong(0);
            out.writeObject("location");
        }));

        // The failure is polled for rather than read at once, with the main looper idled between
        // tries.
        assertTrue(waitFor(() -> WearMessages.sent("/phoneaction_execute_failed", "watch-1") != null));
        Connection.MessageInputStream failed = WearMessages.sent("/phoneaction_execute_failed", "watch-1");
        assertEquals(7, failed.readLong());
        // Worked case: the action "location" makes the handler throw "no such location", and that
        // text is sent after the id 7.
        assertEquals("no such location", failed.readUTF());
    }

    @Test
    public void openStreamMessageOpensTheChannelOfARegisteredSelector() throws Exception {
        PhoneDataStream.register(application, String.class, new PhoneDataStream.PhoneDataStreamProvider<String>() {
            @Override
            public InputStream getStream(String selector) {
                // The provider serves the selector's own bytes. getLength returns its char count,
                // which equals the byte count for an ASCII selector such as "icon".
                return new ByteArrayInputStream(selector.getBytes());
            }

            @Override
            public long getLength(String selector) {
                return selector.length();
            }
        });
        service.onMessageReceived(WearMessages.event("watch-1", "/phonedatastream_open_stream", out -> out.writeObject("icon")));

        // No watch is connected, so the service's attempt to open the stream channel shows up as
        // this log line under the "Connection" tag. That line is how the test sees that the
        // channel was requested.
        assertTrue(ShadowLog.getLogsForTag("Connection").stream()
                .anyMatch(log -> log.msg.equals("Not connected: channel /phonedatastream_stream not opened to watch-1")));
    }
}
