/*
 * Launches PhoneActivity and PhoneSettingsActivity under Robolectric in the free state and checks
 * what the user sees and what is sent. It covers the companion screen and its cards, the shop
 * dialog opened from the subtitle, the about dialog, settings sync, a full-version setting refused
 * while unpaid, the what's-new notification after an upgrade, the offer notification's intent, and
 * the apps card's store link with its report to the stub server. The start helper runs setup and
 * then idles the main looper once, so work posted during start-up is done before any assertion.
 */
package com.jalnetra.wearweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalnetra.stubs.TrustedStubServer;
import com.jalnetra.wearlibrary.WearMessages;
import com.jalnetra.wearlibrary.phone.features.LicenseState;
import com.jalnetra.wearlibrary.phone.marketing.CompanionAppActivityAppsCard;
import com.jalnetra.wearlibrary.phone.util.PackageUpgradedBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PhoneAppTest extends PhoneAppTestBase {

    private PhoneActivity start(Intent intent) throws Exception {
        PhoneActivity activity = Robolectric.buildActivity(PhoneActivity.class, intent).setup().get();
        // The condition is true at once, so waitFor idles the main looper a single time and
        // returns.
        waitFor(() -> true);
        return activity;
    }

    /**
     * Finds the toolbar child TextView whose text equals the subtitle, so a test can click it.
     * Throws when none matches.
     */
    private static TextView subtitle(PhoneActivity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.appToolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView && ((TextView) toolbar.getChildAt(i)).getText().equals(toolbar.getSubtitle())) {
                return (TextView) toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no subtitle");
    }

    @Test
    public void companionScreenShowsTheFreeVersionAndItsCards() throws Exception {
        PhoneActivity activity = start(null);

        assertEquals("Free version", ((Toolbar) activity.findViewById(R.id.appToolbar)).getSubtitle());
        assertTrue(texts(activity).containsAll(java.util.List.of(
                "Install the app on your watch from the Play Store on the watch.", "Upgrade", "The weather apps")));
    }

    @Test
    public void shopFromTheSubtitleAnswersUnpaid() throws Exception {
        PhoneActivity activity = start(null);
        // In the free version, clicking the subtitle opens the shop dialog titled "Upgrade".
        subtitle(activity).performClick();

        AlertDialog shop = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Upgrade", shadowOf(shop).getTitle());
        // The positive button starts a purchase. With billing answering unpaid it ends in the
        // toast below, and the license and subtitle stay free.
        shop.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(waitFor(() -> "Purchases are not available on this device".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(LicenseState.isFullVersion(application));
        assertEquals("Free version", ((Toolbar) activity.findViewById(R.id.appToolbar)).getSubtitle());
    }

    @Test
    public void aboutShowsTheAssetWithTheAppName() throws Exception {
        PhoneActivity activity = start(null);
        activity.findViewById(R.id.drawerAbout).performClick();
        waitFor(() -> true);

        // The about text is loaded into a WebView inside the latest dialog, and getLastLoadData
        // returns the HTML handed to it.
        WebView about = find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), WebView.class);
        String html = shadowOf(about).getLastLoadData().data;
        assertTrue(html, html.contains("<h3>Weather</h3>"));
    }

    @Test
    public void changedSettingIsStoredAndSynced() throws Exception {
        PhoneSettingsActivity settings = Robolectric.buildActivity(PhoneSettingsActivity.class).setup().get();
        ListPreference units = (ListPreference) settings.findPreference(AppSettings.UNIT_PREFERENCE);
        // Setting the value through the preference rather than the store is what stores it, moves
        // the sync version from 1 to 2 and sends the update to all nodes.
        units.setValue("Imperial");

        assertEquals("Imperial", PreferenceManager.getDefaultSharedPreferences(application).getString(AppSettings.UNIT_PREFERENCE, null));
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(application).getLong("__sync_version", 1));
        assertNotNull(WearMessages.sent("/settings_update", "all nodes"));
    }

    @Test
    public void fullVersionSettingIsBlockedWhileUnpaid() throws Exception {
        PhoneSettingsActivity settings = Robolectric.buildActivity(PhoneSettingsActivity.class).setup().get();
        CheckBoxPreference alerts = (CheckBoxPreference) settings.findPreference(AppSettings.SHOW_ALERT_NOTIFICATION_PREFERENCE);
        assertTrue(alerts.isChecked());

        // The click goes through the preference screen with the preference's order used as the
        // position. The box staying checked and the "Upgrade" dialog show the change was refused.
        settings.getPreferenceScreen().onItemClick(null, null, alerts.getOrder(), 0);

        assertTrue(alerts.isChecked());
        assertEquals("Upgrade", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void whatsNewIsPostedOnceAfterAnUpgrade() {
        PackageUpgradedBroadcastReceiver receiver = new PackageUpgradedBroadcastReceiver();
        receiver.onReceive(application, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is fetched by the id it was posted under.
        Notification whatsNew = shadowOf(notifications).getNotification(73453);
        assertEquals("What is new in Weather", whatsNew.extras.getString(Notification.EXTRA_TITLE));

        // cancelAll clears the first notification, so a count of 0 after the second upgrade shows
        // that nothing was posted again.
        notifications.cancelAll();
        receiver.onReceive(application, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void offerNotificationOpensTheShop() throws Exception {
        // The saved intent is the one the offer notification would launch, and starting with it
        // must open the shop dialog.
        Intent offer = shadowOf(PhoneActivity.getShowShopPendingIntent(application, "notification")).getSavedIntent();
        start(offer);

        assertEquals("Upgrade", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void appOfTheAppsCardOpensItsStorePageAndReportsTheImpression() throws Exception {
        PhoneActivity activity = start(null);
        CompanionAppActivityAppsCard card = find(activity.getWindow().getDecorView(), CompanionAppActivityAppsCard.class);
        // Clicks each card item whose title reads "Weather". Items without that title view are
        // skipped.
        for (int i = 0; i < card.getChildCount(); i++) {
            View item = card.getChildAt(i);
            TextView title = (TextView) item.findViewById(R.id.appItemTitle);
            if (title != null && title.getText().toString().equals("Weather")) {
                item.performClick();
            }
        }

        Intent page = shadowOf(application).getNextStartedActivity();
        // The store link carries the referrer utm_source=appsCard in URL-encoded form.
        assertEquals("market://details?id=com.jalnetra.wearweather&referrer=utm_source%3DappsCard", page.getDataString());
        File reports = new File(server.getDataDir(), "reports.ndjson");
        // The report may be written after the click returns, so reports.ndjson in the server's
        // data directory is polled until one line names both the event and the package.
        assertTrue(TrustedStubServer.waitFor(() -> reports.exists() && Files.readAllLines(reports.toPath()).stream().anyMatch(
                line -> line.contains("\"eventName\":\"other_app_impression\"") && line.contains("\"summary\":\"com.jalnetra.wearweather\""))));
    }
}
