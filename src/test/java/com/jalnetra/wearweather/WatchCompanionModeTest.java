/*
 * Drives the watch app without the standalone choice, so location requests and actions go out as
 * phone messages, and their answers come back through WatchConnectionService. Two tests play the
 * phone by hand: they read the request id from the sent message and feed back a result event that
 * carries that id. The third test registers the phone's own PhoneActions and PhoneData ends in the
 * same process and pumps messages between the two ends with a WearMessages.Link. Watch actions
 * then change the phone's list, and later queries read that list back.
 */
package com.jalnetra.wearweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jalnetra.wearlibrary.WearMessages;
import com.jalnetra.wearlibrary.phone.connection.Connection;
import com.jalnetra.wearlibrary.phone.features.PhoneActions;
import com.jalnetra.wearlibrary.phone.features.PhoneData;
import com.jalnetra.wearlibrary.wear.connection.WatchConnectionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The watch with its phone: data and actions go to the phone, whose answers come back through the
 * listener service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WearApplication.class)
public class WatchCompanionModeTest extends AppTestBase {

    /**
     * The first value written into a sent request is its id, as a long, and an answer must carry
     * the same id to reach the waiting callback. The test fails if no message was sent on the path
     * to all nodes.
     */
    private static long sentId(String path) throws Exception {
        Connection.MessageInputStream sent = WearMessages.sent(path, "all nodes");
        assertNotNull(sent);
        return sent.readLong();
    }

    @Test
    public void locationsComeFromThePhoneAndStayCached() throws Exception {
        WatchConnectionService service = Robolectric.setupService(WatchConnectionService.class);
        Received<ArrayList<WeatherApiBase.LocationData>> received = new Received<>();
        WeatherApi.getInstance().queryLocations(received);
        long id = sentId("/phonedata_query");

        ArrayList<WeatherApiBase.LocationData> phoneLocations = new ArrayList<>();
        phoneLocations.add(location("Sydney", "AU"));
        // A result is laid out as the request id, then true, then the location list written as one
        // object.
        service.onMessageReceived(WearMessages.event("phone-1", "/phonedata_result", out -> {
            out.writeLong(id);
            out.writeBoolean(true);
            out.writeObject(phoneLocations);
        }));
        assertEquals("Sydney", received.await().get(0).city);

        // Counts the phone queries before the second lookup. The count must not grow, so the
        // second answer, Sydney, comes from what the first answer left cached and not from a new
        // /phonedata_query.
        int queries = WearMessages.allSent("/phonedata_query", "all nodes").size();
        Received<ArrayList<WeatherApiBase.LocationData>> cached = new Received<>();
        WeatherApi.getInstance().queryLocations(cached);
        assertEquals("Sydney", cached.await().get(0).city);
        assertEquals(queries, WearMessages.allSent("/phonedata_query", "all nodes").size());
    }

    @Test
    public void actionResultIsConfirmedEachTimeAndReportedOnce() throws Exception {
        WatchConnectionService service = Robolectric.setupService(WatchConnectionService.class);
        Results results = new Results();
        WeatherApi.getInstance().removeLocationAction(location("Paris", "FR"), results);
        long id = sentId("/phoneaction_execute");

        // The same failure is delivered twice. Each delivery must be confirmed back to phone-1
        // with the request id, yet the callback must receive only one "fail no such location".
        for (int i = 0; i < 2; i++) {
            service.onMessageReceived(WearMessages.event("phone-1", "/phoneaction_execute_failed", out -> {
                out.writeLong(id);
                out.writeUTF("no such location");
            }));
            assertEquals(id, WearMessages.sent("/phoneaction_execute_confirmed", "phone-1").readLong());
        }
        assertEquals(2, WearMessages.allSent("/phoneaction_execute_confirmed", "phone-1").size());
        assertTrue(waitFor(() -> !results.isEmpty()));
        assertEquals(List.of("fail no such location"), results);
    }

    @Test
    public void locationsShowThePhonesListAfterEachConfirmedAction() throws Exception {
        Connection.add(application, PhoneActions.class);
        Connection.add(application, PhoneData.class);
        com.jalnetra.wearweather.phone.WeatherApi.init(application);
        // The link carries sent messages to the other end each time handOn is called, so the waits
        // below call it on every check until an answer arrives. The phone's list starts empty.
        WearMessages.Link link = new WearMessages.Link();
        assertEquals(List.of(), cities(link));

        act(link, results -> WeatherApi.getInstance().addLocation(location("Paris", "FR"), results));
        assertEquals(List.of("Paris"), cities(link));
        act(link, results -> WeatherApi.getInstance().addLocation(location("Sydney", "AU"), results));
        assertEquals(List.of("Paris", "Sydney"), cities(link));
        act(link, results -> WeatherApi.getInstance().removeLocationAction(location("Paris", "FR"), results));
        assertEquals(List.of("Sydney"), cities(link));
    }

    /**
     * Runs one watch action and pumps the link until a result arrives. The test passes only if
     * that result is a single "success".
     */
    private static void act(WearMessages.Link link, java.util.function.Consumer<Results> action) throws Exception {
        Results results = new Results();
        action.accept(results);
        assertTrue(waitFor(() -> {
            link.handOn();
            return !results.isEmpty();
        }));
        assertEquals(List.of("success"), results);
    }

    /**
     * Queries the locations through the link and maps them to city names, in the order the phone
     * keeps them.
     */
    private static List<String> cities(WearMessages.Link link) throws Exception {
        Received<ArrayList<WeatherApiBase.LocationData>> received = new Received<>();
        WeatherApi.getInstance().queryLocations(received);
        assertTrue(waitFor(() -> {
            link.handOn();
            return received.received;
        }));
        return received.get().stream().map(location -> location.city).collect(Collectors.toList());
    }
}
