package com.jalnetra.wearweather;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The phone app's start (README): Robolectric is the host that runs PhoneApplication and the
 * launcher PhoneActivity against the stub server, with a billing service that answers unpaid. It
 * saves a screenshot of the screen to target/phone-start.png and prints its texts. Not one of the
 * tests: run it with -Dtest=PhoneAppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneAppStart extends PhoneAppTestBase {

    @Test
    public void start() throws Exception {
        PhoneActivity activity = Robolectric.buildActivity(PhoneActivity.class).setup().visible().get();
        waitFor(() -> true);
        WatchAppStart.show(activity, new File("target/phone-start.png"));
    }
}
