package com.jalnetra.wearweather;

import org.robolectric.annotation.Config;

/**
 * The phone app as its start runs it.
 */
@Config(application = PhoneApplication.class)
public abstract class PhoneAppTestBase extends AppTestBase {
}
