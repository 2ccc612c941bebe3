/*
 * Test helper shared by the backbone tests. start calls RT.onContext with the same fixed arguments
 * each time. recorded flushes pending sends, then reads every .json file in the runtime's tmp and
 * outgoing log folders line by line. It parses each line as one JSON event and drops the
 * definition lines. recordedNames maps those events to their eventName values.
 */
package com.jalnetra.backbone;

import android.app.Application;

import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.network.ServerOut;
import com.jalnetra.backbone.runtime.util.Storage;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the analytics runtime as PhoneApplication does and reads back the events it records.
 */
public class RuntimeEvents {

    /**
     * The three URLs are the dev probes, public probes and ingest addresses that the other tests
     * check against.
     */
    public static void start(Application application) {
        RT.onContext(application, 1614865881889L, "weatherMobileRelease", "45e26aea", true, false,
                "https://probes.probelytics.com/project/PROBELYTICS_PROJECT_ID/audience/dev/current.probes",
                "https://probes.probelytics.com/project/PROBELYTICS_PROJECT_ID/audience/public/current.probes",
                "https://ingest.probelytics.com/api/report/v1alpha1/data/project/PROBELYTICS_PROJECT_ID");
    }

    /**
     * The recorded events, as the runtime wrote them to its NDJSON files; the lines that mark an
     * event definition are left out.
     */
    public static List<JSONObject> recorded(Application application) throws Exception {
        // Waits up to 2000 ms for the flush and ignores the result, so reading goes ahead even if
        // the flush has not finished.
        ServerOut.flush(2000);
        List<JSONObject> events = new ArrayList<JSONObject>();
        File dir = Storage.getBackboneNoBackupFilesDir(application);
        // Both folders are read, so events count whether or not they have been moved on for
        // sending.
        for (String folder : new String[]{"logfiles-tmp", "logfiles-outgoing"}) {
            File[] files = new File(dir, folder).listFiles((d, name) -> name.endsWith(".json"));
            // listFiles returns null when the folder does not exist, and that is treated as no
            // files.
            for (File file : files == null ? new File[0] : files) {
                // Each line holds one JSON object, so each line is parsed on its own.
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    JSONObject event = new JSONObject(line);
                    // Lines carrying recordingStartTimestamp mark a definition, not an event.
                    if (!event.has("recordingStartTimestamp")) {
                        events.add(event);
                    }
                }
            }
        }
        return events;
    }

    /**
     * Names keep the order of recorded and keep duplicates, so repeated events show up more than
     * once.
     */
    public static List<String> recordedNames(Application application) throws Exception {
        List<String> names = new ArrayList<String>();
        for (JSONObject event : recorded(application)) {
            names.add(event.getString("eventName"));
        }
        return names;
    }
}
