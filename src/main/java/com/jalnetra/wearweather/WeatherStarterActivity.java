/*
 * Entry screen of the wear weather app. On creation it first passes this activity and a set of
 * configuration values to RT.onContext, then runs the base setup, then hands off to the weather
 * locations screen. The constructor and onCreate report entry and thrown exceptions to RT only
 * when the static toggles are set, and they rethrow every exception either way.
 */
package com.jalnetra.wearweather;

import android.os.Bundle;

import com.jalnetra.wearlibrary.wear.activities.WearActivityBase;
import com.jalnetra.backbone.runtime.ClassMetadata;
import com.jalnetra.backbone.runtime.MethodMetadata;
import com.jalnetra.backbone.runtime.OnEnterToggle;
import com.jalnetra.backbone.runtime.OnThrowToggle;
import com.jalnetra.backbone.runtime.RT;

@ClassMetadata(clazz = 822408826477547085L, container = 822408826477547085L, user = true)
public class WeatherStarterActivity extends WearActivityBase {

    /**
     * Both toggles start false, so the onEnter and onThrow calls below are skipped until something
     * sets these fields.
     */
    @OnEnterToggle
    private static boolean $ON_ENTER_TOGGLE = false;
    @OnThrowToggle
    private static boolean $ON_THROW_TOGGLE = false;

    static {
        // Runs once, when the class is first initialised, before any constructor or onCreate call.
        RT.onClassInit(WeatherStarterActivity.class);
    }

    @MethodMetadata(method = -1336242792580893819L)
    public WeatherStarterActivity() {
        super();
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-3664799112934770065L, null);
            }
        } catch (Throwable $__ex__) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow($__ex__, -3664799112934770065L, null);
            }
            // Rethrows, so the caller sees the same failure whether or not it was reported.
            throw $__ex__;
        }
    }

    @Override
    @MethodMetadata(method = 1467331482936174660L)
    protected void onCreate( android.os.Bundle savedInstanceState ) {
        try {
            // Runs before the entry report and before super.onCreate, so RT has this activity's
            // context before anything else here.
            RT.onContext(
                    this,
                    1614865736417L,
                    "weatherWearRelease",
                    "45e26aea",
                    true,
                    false,
                    "https://probes.probelytics.com/project/YOUR_PROJECT_ID/audience/dev/current.probes",
                    "https://probes.probelytics.com/project/YOUR_PROJECT_ID/audience/public/current.probes",
                    "https://ingest.probelytics.com/api/report/v1alpha1/data/project/YOUR_PROJECT_ID");
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(
                    169564496530891528L,
                    this,
                    savedInstanceState);
            }
            super.onCreate(savedInstanceState);
            // Opens the locations screen only after the base class has finished its setup.
            WeatherLocationsActivity.showWeatherLocationsActivity(this);
        } catch (Throwable $__ex__) {
            if ($ON_THROW_TOGGLE) {
                // Uses the same method id and arguments as the onEnter call, so the failure can be
                // matched to its entry.
                RT.onThrow($__ex__, 169564496530891528L, this, savedInstanceState);
            }
            throw $__ex__;
        }
    }

}
