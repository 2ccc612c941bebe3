package com.jalnetra.wearweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The watch app's start (README): Robolectric is the host that runs WearApplication and the
 * launcher WeatherStarterActivity, which opens the locations list, in standalone mode against the
 * stub server. It saves a screenshot of the screen to target/watch-start.png and prints its texts.
 * Not one of the tests: run it with -Dtest=WatchAppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w227dp-h227dp-round-watch")
public class WatchAppStart extends WearAppTestBase {

    @Test
    public void start() throws Exception {
        Activity starter = Robolectric.buildActivity(WeatherStarterActivity.class).setup().get();
        Activity locations = Robolectric.buildActivity(WeatherLocationsActivity.class,
                shadowOf(starter).getNextStartedActivity()).setup().visible().get();
        waitFor(() -> true);
        show(locations, new File("target/watch-start.png"));
    }

    static void show(Activity activity, File screenshot) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getSimpleName() + " (screenshot " + screenshot + "):");
        for (String text : texts(activity)) {
            System.out.println("  " + text);
        }
    }
}
