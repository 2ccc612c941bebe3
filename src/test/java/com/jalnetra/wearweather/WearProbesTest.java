/*
 * Checks under Robolectric that the user's companion or standalone choice and the Play Store
 * availability reach the report ingest. The test starts the starter activity and sets the choice
 * twice. It then uses TrustedStubServer.waitFor on the events read back from reports.ndjson in the
 * server's data folder.
 */
package com.jalnetra.wearweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalnetra.stubs.TrustedStubServer;
import com.jalnetra.wearlibrary.wear.features.CompanionApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WearProbesTest extends WearAppTestBase {

    /**
     * Re-reads reports.ndjson on every call, so repeated calls inside the wait see events appended
     * since the last read. A missing file gives an empty list, and events keep their order in the
     * file.
     */
    private static List<JSONObject> reported(String eventName) throws Exception {
        List<JSONObject> events = new ArrayList<JSONObject>();
        File reports = new File(server.getDataDir(), "reports.ndjson");
        for (String line : reports.exists() ? Files.readAllLines(reports.toPath()) : new ArrayList<String>()) {
            JSONObject event = new JSONObject(line);
            // Left out: the lines that mark a definition, and properties replayed into a new session.
            if (event.getString("eventName").equals(eventName) && !event.has("recordingStartTimestamp")
                    && !event.has("propertyEventId")) {
                events.add(event);
            }
        }
        return events;
    }

    @Test
    public void standaloneChoiceAndPlayStoreAreRecorded() throws Exception {
        Robolectric.buildActivity(WeatherStarterActivity.class).setup();
        CompanionApp.setUserChoiceCompanion(application);
        CompanionApp.setUserChoiceStandalone(application);

        // The choice is set twice, so two standalone_mode events are expected in the order set:
        // companion (summary false), then standalone (summary true).
        assertTrue(TrustedStubServer.waitFor(() -> reported("standalone_mode").size() == 2 && reported("playstore_available").size() == 1));
        assertEquals("false", reported("standalone_mode").get(0).getString("summary"));
        assertEquals("true", reported("standalone_mode").get(1).getString("summary"));
    }
}
