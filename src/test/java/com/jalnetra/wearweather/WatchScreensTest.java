/*
 * Opens the watch screens one at a time with Robolectric and follows the intents each one starts.
 * The starter leads to the locations list, "Add location" leads to the search screen, a location's
 * settings lead to a confirm screen, and the complication config opens the locations list as a
 * picker. Results from started screens are handed back by hand with receiveResult, and each screen
 * is checked through the texts it shows.
 */
package com.jalnetra.wearweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jalnetra.util.IntentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WatchScreensTest extends WearAppTestBase {

    /**
     * setup takes the activity through create, start and resume before it is returned.
     */
    private static <A extends Activity> A open(Class<A> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /**
     * Reads the next intent the activity started, as its shadow recorded it.
     */
    private Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * An always-true condition ends the wait after its first check, so any work waitFor runs
     * before checking is done by the time the list is read.
     */
    private List<String> listTexts(Activity activity) throws Exception {
        waitFor(() -> true);
        return texts(activity);
    }


    @Test
    public void startShowsTheLocationsList() throws Exception {
        WeatherStarterActivity starter = open(WeatherStarterActivity.class, null);
        Intent locations = next(starter);
        assertEquals(WeatherLocationsActivity.class.getName(), locations.getComponent().getClassName());

        assertTrue(listTexts(open(WeatherLocationsActivity.class, locations)).contains("Add location"));
    }

    @Test
    public void searchingAndPickingACityAddsIt() throws Exception {
        WeatherLocationsActivity locations = open(WeatherLocationsActivity.class, null);
        clickItem(locations, "Add location", false);
        // The search screen is built from the intent the list started. Before any search, it lists
        // the stub cities as "City, CC".
        ActivityController<AddLocationActivity> add = Robolectric.buildActivity(AddLocationActivity.class, next(locations)).setup();
        assertTrue(texts(add.get()).containsAll(List.of("Berlin, DE", "Paris, FR", "Tokyo, JP")));

        find(add.get().getWindow().getDecorView(), EditText.class).setText("ber");
        // Each check moves the main looper five seconds forward, so a search started by typing
        // "ber" can run. The wait ends once Paris, FR has left the list.
        assertTrue(waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return !texts(add.get()).contains("Paris, FR");
        }));
        assertTrue(texts(add.get()).contains("Berlin, DE"));

        // Picking Berlin must close the search screen with RESULT_OK, and a freshly opened list
        // must then show "Berlin, DE".
        clickItem(add.get(), "Berlin", false);
        assertTrue(waitFor(() -> add.get().isFinishing()));
        assertEquals(Activity.RESULT_OK, shadowOf(add.get()).getResultCode());
        assertTrue(listTexts(open(WeatherLocationsActivity.class, null)).contains("Berlin, DE"));
    }

    @Test
    public void emptySearchLeavesTheList() throws Exception {
        AddLocationActivity add = open(AddLocationActivity.class, null);
        EditText search = find(add.getWindow().getDecorView(), EditText.class);
        search.setText("tok");
        assertTrue(waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return !texts(add).contains("Paris, FR");
        }));

        // Clearing the search does not bring back the full list: Tokyo stays and Paris, FR stays
        // hidden.
        search.setText("");
        waitFor(() -> true);
        assertTrue(texts(add).contains("Tokyo, JP"));
        assertTrue(!texts(add).contains("Paris, FR"));
    }

    @Test
    public void weatherScreenShowsTemperatureAndForecast() throws Exception {
        // Texts come in screen order: the city, then the temperature as whole degrees with °F,
        // then the description. Further on, one forecast entry ends in Thunderstorm.
        List<String> texts = texts(weatherScreen("Berlin", "DE"));
        assertEquals("Berlin", texts.get(0));
        assertTrue(texts.get(1), texts.get(1).matches("-?\\d+°F"));
        assertEquals("Clouds", texts.get(2));
        assertTrue(texts.stream().anyMatch(text -> text.endsWith("Thunderstorm")));
    }

    /**
     * Adds Paris, opens its settings screen, taps "Remove location" and answers the confirm screen
     * with the given result code, then returns the settings screen.
     */
    private LocationSettingsActivity confirmRemoval(int result) throws Exception {
        addLocation("Paris", "FR");
        Intent intent = new Intent(application, LocationSettingsActivity.class);
        IntentHelper.putExtra(intent, "EXTRA_LOCATION", location("Paris", "FR"));
        LocationSettingsActivity settings = open(LocationSettingsActivity.class, intent);
        clickItem(settings, "Remove location", false);
        Intent confirm = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals("com.jalnetra.wearlibrary.wear.activities.ConfirmActivity", confirm.getComponent().getClassName());
        shadowOf(settings).receiveResult(confirm, result, null);
        return settings;
    }

    @Test
    public void confirmedRemovalRemovesTheCity() throws Exception {
        LocationSettingsActivity settings = confirmRemoval(Activity.RESULT_OK);
        assertTrue(waitFor(settings::isFinishing));
        assertTrue(!listTexts(open(WeatherLocationsActivity.class, null)).contains("Paris, FR"));
    }

    @Test
    public void cancelledRemovalKeepsTheCity() throws Exception {
        LocationSettingsActivity settings = confirmRemoval(Activity.RESULT_CANCELED);
        // A cancelled confirm leaves the settings screen open and Paris, FR still listed.
        assertTrue(!settings.isFinishing());
        assertTrue(listTexts(open(WeatherLocationsActivity.class, null)).contains("Paris, FR"));
    }

    @Test
    public void complicationConfigPicksALocation() throws Exception {
        addLocation("Tokyo", "JP");
        WeatherComplicationConfigActivity config = open(WeatherComplicationConfigActivity.class, null);
        // The config screen starts the list for a result. The list built from that intent finishes
        // as soon as Tokyo is tapped, and once its result is forwarded, the config screen finishes
        // with RESULT_OK.
        Intent picker = shadowOf(config).getNextStartedActivityForResult().intent;
        WeatherLocationsActivity locations = Robolectric.buildActivity(WeatherLocationsActivity.class, picker).setup().get();
        waitFor(() -> true);
        clickItem(locations, "Tokyo", false);
        assertTrue(locations.isFinishing());

        shadowOf(config).receiveResult(picker, shadowOf(locations).getResultCode(), shadowOf(locations).getResultIntent());
        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
    }
}
