package com.jalnetra.wearweather;

import com.jalnetra.wearlibrary.wear.features.CompanionApp;

import org.junit.Before;
import org.robolectric.annotation.Config;

/**
 * The watch app as its start runs it, in standalone mode.
 */
@Config(application = WearApplication.class)
public abstract class WearAppTestBase extends AppTestBase {

    @Before
    public void standalone() {
        CompanionApp.setUserChoiceStandalone(application);
    }
}
