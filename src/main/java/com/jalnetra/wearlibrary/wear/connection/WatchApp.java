package com.jalnetra.wearlibrary.wear.connection;

import android.content.Context;

import com.jalnetra.wearlibrary.wear.features.CompanionApp;

public class WatchApp {

    /**
     * Whether the watch app works on its own, without the phone app: the user's choice.
     */
    public static boolean runStandalone(Context context) {
        return CompanionApp.userChoiceStandalone(context);
    }
}
