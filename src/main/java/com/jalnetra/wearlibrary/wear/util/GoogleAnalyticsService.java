package com.jalnetra.wearlibrary.wear.util;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The watch app's Google Analytics tracker.
 */
public class GoogleAnalyticsService {
    private static Tracker tracker;

    public static void init(Context context, String trackingId) {
        tracker = GoogleAnalytics.getInstance(context).newTracker(trackingId);
    }

    /**
     * The tracker, or null before init.
     */
    public static Tracker getTracker() {
        return tracker;
    }
}
