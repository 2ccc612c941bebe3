/*
 * Sets up the phone app process at startup. onCreate runs once per process and passes the
 * application context first to RT, then to the notification, crash-reporting, analytics, shop,
 * what's-new, connection and weather helpers, in that fixed order. If any of these steps throws,
 * the throwable goes to RT when the throw toggle is set and is then rethrown, so startup still
 * fails.
 */
package com.jalnetra.wearweather;

import android.app.Application;

import com.jalnetra.util.NotificationChannels;
import com.jalnetra.util.UserPresentBroadcastReceiver;
import com.jalnetra.wearlibrary.phone.connection.Connection;
import com.jalnetra.wearlibrary.phone.googleservices.GoogleAnalyticsService;
import com.jalnetra.wearlibrary.phone.marketing.PhoneInAppShop;
import com.jalnetra.wearlibrary.phone.marketing.WhatsNewNotification;
import com.jalnetra.wearlibrary.phone.util.WearCrashReportingPhone;
import com.jalnetra.wearweather.phone.WeatherApi;
import com.jalnetra.backbone.runtime.ClassMetadata;
import com.jalnetra.backbone.runtime.MethodMetadata;
import com.jalnetra.backbone.runtime.OnEnterToggle;
import com.jalnetra.backbone.runtime.OnThrowToggle;
import com.jalnetra.backbone.runtime.RT;

@ClassMetadata(user = true, container = 1772540430348295641L, clazz = 1772540430348295641L)
public class PhoneApplication extends Application {
    
    @MethodMetadata(method = -422913897536351701L)
    public PhoneApplication() {
        super();
    }
    /**
     * Both toggles start false, so the onEnter and onThrow calls to RT are skipped unless
     * something sets them.
     */
    @OnEnterToggle private static boolean $ON_ENTER_TOGGLE = false;
    @OnThrowToggle private static boolean $ON_THROW_TOGGLE = false;
    static {
        // Runs once, when the class is loaded and before any instance exists.
        RT.onClassInit(PhoneApplication.class);
    }
    @Override @MethodMetadata(method = -1761542936609280936L)
    public void onCreate() {
        try {
            RT.onContext(this, 1614865881889L, "weatherMobileRelease", "45e26aea", true, false, "https://probes.probelytics.com/project/PROBELYTICS_PROJECT_ID/audience/dev/current.probes", "https://probes.probelytics.com/project/PROBELYTICS_PROJECT_ID/audience/public/current.probes", "https://ingest.probelytics.com/api/report/v1alpha1/data/project/PROBELYTICS_PROJECT_ID");
            if($ON_ENTER_TOGGLE) RT.onEnter(1590091739654553520L, this);
            
            // Android requires the super call; it comes after RT.onContext and before every helper
            // init.
            super.onCreate();
            
            NotificationChannels.init(this);
            UserPresentBroadcastReceiver.init(this);
            
            WearCrashReportingPhone.init(this);
            GoogleAnalyticsService.init(this, "GOOGLE_ANALYTICS_TRACKING_ID");
            
            // Each init below takes the application context, which lives as long as the process.
            PhoneInAppShop.init(this,
                    R.drawable.ic_launcher,
                    R.string.app_name,
                    PhoneActivity.getShowShopPendingIntent(this, "notification"));
            WhatsNewNotification.init(this,
                    73453,
                    R.drawable.ic_launcher,
                    R.string.app_name,
                    PhoneActivity.getPackageUpgradedNotificationClickedPendingIntent(this));
            
            // Runs after the marketing setup and just before WeatherApi.init, the last step.
            Connection.addApi(this);
            
            WeatherApi.init(this);
        } catch (Throwable e) {
            if($ON_THROW_TOGGLE) RT.onThrow(e, 1590091739654553520L, this);
            // Rethrowing the same throwable means a failed init still stops startup instead of
            // leaving the app half set up.
            throw e;
        }
    }
}
