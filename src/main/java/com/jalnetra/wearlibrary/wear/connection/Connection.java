package com.jalnetra.wearlibrary.wear.connection;

import android.content.Context;

import com.jalnetra.wearlibrary.phone.features.LicenseState;
import com.jalnetra.wearlibrary.wear.features.ApplicationSettings;
import com.jalnetra.wearlibrary.wear.features.CompanionApp;
import com.jalnetra.wearlibrary.wear.features.PhoneActions;
import com.jalnetra.wearlibrary.wear.features.PhoneData;

/**
 * The watch's end of the link to the phone: the same connection as the phone's, with the watch's
 * protocols.
 */
public class Connection extends com.jalnetra.wearlibrary.phone.connection.Connection {

    private Connection(Context context) {
        super(context);
    }

    public static void addApi(Context context) {
        addProtocolVersion(context, Connection.class, "1.1");
        add(context, CompanionApp.class);
        add(context, PhoneActions.class);
        add(context, PhoneData.class);
        add(context, LicenseState.class);
        add(context, ApplicationSettings.class);
    }
}
