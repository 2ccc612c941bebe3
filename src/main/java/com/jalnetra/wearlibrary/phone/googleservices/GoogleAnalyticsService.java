/*
 * Builds two Analytics trackers in init and hands them out together. Before init has run,
 * getTracker returns an empty list, so callers can iterate the result without a null check.
 */
package com.jalnetra.wearlibrary.phone.googleservices;

import android.content.Context;

import com.jalnetra.backbone.runtime.UserClass;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@UserClass
public class GoogleAnalyticsService {
  private static Tracker mainTracker;
  private static Tracker appTracker;

  public static void init(Context context, String trackingId) {
    GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
    appTracker = analytics.newTracker(trackingId);
    appTracker.enableAdvertisingIdCollection(true);
    mainTracker = analytics.newTracker("UA-XXXXXXXX-X"); // Main tracking ID
    mainTracker.enableAdvertisingIdCollection(true);
  }

  public static List<Tracker> getTracker() {
    // Only mainTracker is tested because init assigns both trackers. The list holds the fixed-ID
    // tracker first and the app's own tracker second.
    if (mainTracker == null) {
      return Collections.emptyList();
    } else {
      return Arrays.asList(mainTracker, appTracker);
    }
  }
}
