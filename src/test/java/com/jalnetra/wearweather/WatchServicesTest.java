/*
 * Checks the watch's background parts in standalone mode: the daily notification alarm and its
 * receiver, weather alerts driven by a preference, the complication provider, the in-app shop's
 * starting state, and crash reporting from watch to phone. Alarms and notifications are read from
 * Robolectric's shadows of AlarmManager and NotificationManager. Delayed work is run by moving the
 * main looper's clock forward.
 */
package com.jalnetra.wearweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationManager;

import com.jalnetra.marketing.InAppShop;
import com.jalnetra.util.DefaultSharedPreferences;
import com.jalnetra.util.IntentHelper;
import com.jalnetra.wearlibrary.WearMessages;
import com.jalnetra.wearlibrary.phone.features.LicenseState;
import com.jalnetra.wearlibrary.phone.util.WearCrashReportingPhone;
import com.jalnetra.wearlibrary.wear.features.CompanionApp;
import com.jalnetra.wearlibrary.wear.marketing.WearInAppShop;
import com.jalnetra.wearlibrary.wear.util.WearCrashReporting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import fr.bravalin.androidwearcrashreport.mobile.CrashReportListenerService;
import fr.bravalin.androidwearcrashreport.wear.CrashReporter;

@RunWith(RobolectricTestRunner.class)
public class WatchServicesTest extends WearAppTestBase {


    /**
     * Fails unless exactly one alarm is scheduled, and returns its trigger time as a Calendar in
     * the default time zone so that its hour and minute can be compared.
     */
    private Calendar nextAlarm() {
        AlarmManager alarmManager = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
        Calendar alarm = Calendar.getInstance();
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        assertEquals(1, alarms.size());
        alarm.setTimeInMillis(alarms.get(0).triggerAtTime);
        return alarm;
    }

    /**
     * Keeps every posted notification whose title equals the given one, in the order the shadow
     * lists them.
     */
    private List<Notification> notifications(String title) {
        List<Notification> found = new ArrayList<Notification>();
        NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notificationManager).getAllNotifications()) {
            if (title.equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                found.add(notification);
            }
        }
        return found;
    }

    @Test
    public void dailyNotificationIsScheduledAndShowsTheFirstLocation() throws Exception {
        // With no time set, the daily alarm stands at 8:00.
        assertEquals(8, nextAlarm().get(Calendar.HOUR_OF_DAY));
        assertEquals(0, nextAlarm().get(Calendar.MINUTE));
        addLocation("Berlin", "DE");

        // Calling the receiver directly does what the alarm would do. The notification titled with
        // the first location must then show the temperature in °F followed by the description, as
        // in "12°F Clouds".
        new WeatherNotificationAlarmReceiver().onReceive(application, new Intent());

        assertTrue(waitFor(() -> !notifications("Berlin").isEmpty()));
        assertTrue(notifications("Berlin").get(0).extras.getString(Notification.EXTRA_TEXT).matches("-?\\d+°F Clouds"));
    }

    @Test
    public void changedTimeReschedules() {
        // The preference holds minutes since midnight: 10 * 60 + 30 = 630, which the next alarm
        // must show as 10:30. No other call is made, so writing the preference alone reschedules
        // the alarm.
        DefaultSharedPreferences.get(application).edit().putInt(AppSettings.NOTIFICATION_MINUTE_OF_DAY_PREFERENCE, 10 * 60 + 30).commit();

        assertEquals(10, nextAlarm().get(Calendar.HOUR_OF_DAY));
        assertEquals(30, nextAlarm().get(Calendar.MINUTE));
    }

    @Test
    public void thunderstormInTheForecastPostsOneAlert() throws Exception {
        addLocation("Berlin", "DE");
        // Writing false and then true makes the stored value change to true even if alerts were
        // already on. The check that follows must post exactly one alert for Berlin, and its text
        // must start with "Thunderstorm at ".
        DefaultSharedPreferences.get(application).edit().putBoolean(AppSettings.SHOW_ALERT_NOTIFICATION_PREFERENCE, false).commit();
        DefaultSharedPreferences.get(application).edit().putBoolean(AppSettings.SHOW_ALERT_NOTIFICATION_PREFERENCE, true).commit();

        assertTrue(waitFor(() -> !notifications("Weather alert: Berlin").isEmpty()));
        assertEquals(1, notifications("Weather alert: Berlin").size());
        assertTrue(notifications("Weather alert: Berlin").get(0).extras.getString(Notification.EXTRA_TEXT).startsWith("Thunderstorm at "));
    }

    @Test
    public void alertsSwitchedOffAndOnAgainAreCheckedOnceEveryThreeHours() {
        // With its phone, each check asks the phone for the locations.
        CompanionApp.setUserChoiceCompanion(application);
        DefaultSharedPreferences.get(application).edit().putBoolean(AppSettings.SHOW_ALERT_NOTIFICATION_PREFERENCE, false).commit();
        DefaultSharedPreferences.get(application).edit().putBoolean(AppSettings.SHOW_ALERT_NOTIFICATION_PREFERENCE, true).commit();
        int checks = WearMessages.allSent("/phonedata_query", "all nodes").size();

        // Three hours and one minute of main-looper time pass one three-hour mark, so exactly one
        // more /phonedata_query must have gone out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3).plusMinutes(1));

        assertEquals(checks + 1, WearMessages.allSent("/phonedata_query", "all nodes").size());
    }

    @Test
    public void complicationShowsThePickedCityAndOpensItsWeather() throws Exception {
        WeatherComplicationConfigActivity config = Robolectric.buildActivity(WeatherComplicationConfigActivity.class).setup().get();
        Intent picked = new Intent();
        IntentHelper.putExtra(picked, "EXTRA_LOCATION", location("Berlin", "DE"));
        // Answers the picker that the config screen started with Berlin, so the provider has a
        // city to show.
        shadowOf(config).receiveResult(shadowOf(config).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);

        AtomicReference<ComplicationData> answer = new AtomicReference<ComplicationData>();
        CurrentWeatherComplication provider = Robolectric.setupService(CurrentWeatherComplication.class);
        // The provider is asked again on each check until the answer it passes to the manager is
        // of type short text.
        assertTrue(waitFor(() -> {
            provider.onComplicationUpdate(7, ComplicationData.TYPE_SHORT_TEXT, new ComplicationManager() {
                @Override
                public void updateComplicationData(int complicationId, ComplicationData data) {
                    answer.set(data);
                }
            });
            return answer.get().getType() == ComplicationData.TYPE_SHORT_TEXT;
        }));

        // The answer shows the temperature as whole degrees with °F and carries an icon. Tapping
        // it opens WeatherActivity with the city name as the intent's data.
        assertTrue(answer.get().getShortText().getText(application, 0).toString().matches("-?\\d+°F"));
        assertNotNull(answer.get().getIcon());
        Intent tap = shadowOf(answer.get().getTapAction()).getSavedIntent();
        assertEquals(WeatherActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Berlin", tap.getData().toString());
    }

    @Test
    public void shopStartsUnpaid() throws Exception {
        // The shop singleton is the watch's implementation. After pending work runs, neither the
        // license state nor the shop reports the full version.
        assertTrue(InAppShop.getInstance() instanceof WearInAppShop);
        waitFor(() -> true);
        assertFalse(LicenseState.isFullVersion(application));
        assertFalse(InAppShop.getInstance().isSingleFullVersion());
    }

    @Test
    public void watchCrashesAreSentThenHandledAndReportedOnThePhone() throws Exception {
        List<String> handled = new CopyOnWriteArrayList<String>();
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        // The recording handler is made the default before WearCrashReporting.init, and the test
        // expects both crashes to reach it, in thread order, after reporting. The finally block
        // puts back the earlier handler for later tests.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handled.add(thread.getName()));
        try {
            WearCrashReporting.init(application);
            crash("weather-loader", new IllegalStateException("no weather"));
            crash("complication-updater", new ArithmeticException("/ by zero"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
        assertEquals(List.of("weather-loader", "complication-updater"), handled);

        // Each crash payload the watch sent is delivered to the phone's listener as a data event
        // from watch-1. Each one must be logged under CrashReport as the thread name, the
        // exception line and the start of its stack trace.
        WearCrashReportingPhone.init(application);
        CrashReportListenerService phone = Robolectric.setupService(CrashReportListenerService.class);
        for (byte[] crash : WearMessages.allSent(CrashReporter.PATH, "all nodes")) {
            phone.onMessageReceived(WearMessages.dataEvent("watch-1", CrashReporter.PATH, crash));
        }
        List<String> reports = ShadowLog.getLogsForTag("CrashReport").stream().map(log -> log.msg).collect(Collectors.toList());
        assertEquals(2, reports.size());
        assertTrue(reports.get(0).contains("thread weather-loader\njava.lang.IllegalStateException: no weather\n\tat "));
        assertTrue(reports.get(1).contains("thread complication-updater\njava.lang.ArithmeticException: / by zero\n\tat "));
    }

    /**
     * An uncaught exception's handler runs on the thread before the thread ends, and join returns
     * only after the thread ends, so the crash has been handled when this method returns.
     */
    private static void crash(String threadName, RuntimeException exception) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw exception;
        }, threadName);
        thread.start();
        thread.join();
    }
}
