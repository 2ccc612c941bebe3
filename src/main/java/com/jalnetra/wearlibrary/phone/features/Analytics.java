/*
 * Sends Google Analytics events from the phone. One is a conversion event built from a category,
 * action, label and value; the other is a phone event naming the device model, SDK level and the
 * watch app's state, read from the InstallStatus protocol registered with Connection. Both go
 * through send, which passes the same hit map to every tracker that GoogleAnalyticsService
 * returns. The Connection.Protocol callbacks are empty, so messages take no part here.
 */
package com.jalnetra.wearlibrary.phone.features;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalnetra.wearlibrary.phone.connection.Connection;
import com.jalnetra.wearlibrary.phone.googleservices.GoogleAnalyticsService;

import java.util.Map;

/**
 * The phone's analytics: purchases and the phone's properties, with the watch app's state, go to
 * the Google Analytics trackers.
 */
public class Analytics implements Connection.Protocol {

    public static void logConversion(Context context, String category, String action, String label, String sku,
            String currency, double value, String screenName, String placement, long auctionPrice) {
        // The value is cast to long, which drops the fraction, so 2.99 is sent as 2.
        send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label)
                .setValue((long) value).build());
    }

    public static void logPhoneProperties(Context context) {
        InstallStatus installStatus = Connection.get(context, InstallStatus.class);
        String watchApp;
        // The switch runs on a case number looked up by the enum's ordinal. For example, OUTDATED
        // has ordinal 1, CASES[1] is 2, and the label becomes "Watch app outdated". The state
        // stays NOT_INSTALLED until a watch reports a version.
        switch (AndroidWearAppStateSwitchMap.CASES[installStatus.getState().ordinal()]) {
            case 1:
                watchApp = "installed";
                break;
            case 2:
                watchApp = "outdated";
                break;
            default:
                watchApp = "not installed";
        }
        send(new HitBuilders.EventBuilder().setCategory("Phone").setAction(Build.MODEL + " " + Build.VERSION.SDK_INT)
                .setLabel("Watch app " + watchApp).build());
    }

    private static void send(Map<String, String> hit) {
        // With no trackers the hit goes nowhere.
        for (Tracker tracker : GoogleAnalyticsService.getTracker()) {
            tracker.send(hit);
        }
    }

    @Override
    public void init(Context context, Connection connection) {
    }

    @Override
    public void onMessageReceived(String node, String path, Connection.MessageInputStream in) {
    }
}
