package com.jalnetra.wearlibrary.wear.activities;

import android.app.Activity;

/**
 * The base of the watch app's screens.
 */
public class WearActivityBase extends Activity {
}
