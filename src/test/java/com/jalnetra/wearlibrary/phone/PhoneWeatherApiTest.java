/*
 * Acts as a watch against a started PhoneConnectionService in two steps. First it executes an
 * AddLocationAction for Paris and waits for the success message. Then it queries with a
 * LocationsSelector and reads back the phone's list of locations, which must now hold exactly the
 * added city.
 */
package com.jalnetra.wearlibrary.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalnetra.stubs.TrustedStubServer;
import com.jalnetra.wearlibrary.WearMessages;
import com.jalnetra.wearlibrary.phone.connection.Connection;
import com.jalnetra.wearlibrary.phone.connection.PhoneConnectionService;
import com.jalnetra.wearweather.PhoneAppTestBase;
import com.jalnetra.wearweather.WeatherApiBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneWeatherApiTest extends PhoneAppTestBase {
    private PhoneConnectionService service;

    @Before
    public void startPhone() throws Exception {
        service = Robolectric.setupService(PhoneConnectionService.class);
    }

    @Test
    public void watchAddsALocationAndQueriesThePhonesList() throws Exception {
        WeatherApiBase.AddLocationAction action = new WeatherApiBase.AddLocationAction();
        action.location = new WeatherApiBase.LocationData();
        action.location.city = "Paris";
        action.location.country = "FR";
        service.onMessageReceived(WearMessages.event("watch-1", "/phoneaction_execute", out -> {
            // 7 and 8 are request ids, and each reply starts with the id of its request, as the
            // read of 8 below checks.
            out.writeLong(7);
            out.writeLong(30000);
            out.writeObject(action);
        }));
        // Waiting for success before sending the query keeps the query from running before the
        // location is stored.
        assertTrue(TrustedStubServer.waitFor(() -> WearMessages.sent("/phoneaction_execute_success", "watch-1") != null));

        service.onMessageReceived(WearMessages.event("watch-1", "/phonedata_query", out -> {
            out.writeLong(8);
            out.writeObject(new WeatherApiBase.LocationsSelector());
        }));
        assertTrue(TrustedStubServer.waitFor(() -> WearMessages.sent("/phonedata_result", "watch-1") != null));

        Connection.MessageInputStream result = WearMessages.sent("/phonedata_result", "watch-1");
        assertEquals(8, result.readLong());
        // The result is read as the id, then a boolean that must be true, then the data object.
        // The cast of that object to a list is unchecked.
        assertTrue(result.readBoolean());
        List<WeatherApiBase.LocationData> locations = (List<WeatherApiBase.LocationData>) result.readObject();
        assertEquals(1, locations.size());
        assertEquals("Paris", locations.get(0).city);
    }
}
