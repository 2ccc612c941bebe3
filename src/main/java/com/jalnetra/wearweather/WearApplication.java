/*
 * Starts the app's shared services once, when the process creates the Application: notification
 * channels, crash reporting, analytics, the connection API, the weather API, the rating prompt and
 * the in-app shop. Each init call receives this Application as its context, and the rating and
 * shop helpers also get the launcher icon and app name resource ids.
 */
package com.jalnetra.wearweather;

import android.app.Application;

import com.jalnetra.util.NotificationChannels;
import com.jalnetra.wearlibrary.wear.connection.Connection;
import com.jalnetra.wearlibrary.wear.marketing.WearInAppShop;
import com.jalnetra.wearlibrary.wear.util.GoogleAnalyticsService;
import com.jalnetra.wearlibrary.wear.util.RateNotification;
import com.jalnetra.wearlibrary.wear.util.WearCrashReporting;

public class WearApplication extends Application {

    public WearApplication() {
    }

    @Override
    public void onCreate() {

        super.onCreate();

        NotificationChannels.init(this);
        WearCrashReporting.init(this);
        GoogleAnalyticsService.init(this, "UA-00000000-0");
        Connection.addApi(this);
        WeatherApi.init(this);
        RateNotification.init(this, 43249, R.mipmap.ic_launcher, R.string.app_name);
        WearInAppShop.init(this, R.mipmap.ic_launcher , R.string.app_name);
    }
}
