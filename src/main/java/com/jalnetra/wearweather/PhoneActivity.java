/*
 * Sets up the phone companion screen and its drawer, then reacts to extras on the launching
 * intent. The two static factories build the notification PendingIntents that carry those extras,
 * and handleIntent reads them both when the activity is created and when a running instance
 * receives a new intent.
 */
package com.jalnetra.wearweather;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalnetra.marketing.JalnetraWearApps;
import com.jalnetra.wearlibrary.phone.activities.CompanionAppActivityBase;

/**
 * The phone app's screen: the companion screen with its cards, and a drawer with the settings,
 * about and the communities. Started from the offer notification it opens the shop, from the
 * what's-new notification it shows what is new.
 */
public class PhoneActivity extends CompanionAppActivityBase {
    private static final String EXTRA_SHOP_SOURCE = "EXTRA_SHOP_SOURCE";
    private static final String EXTRA_WHATS_NEW = "EXTRA_WHATS_NEW";

    public static PendingIntent getShowShopPendingIntent(Context context, String source) {
        // NEW_TASK lets the activity start from a context outside any task, such as a
        // notification's.
        Intent intent = new Intent(context, PhoneActivity.class).putExtra(EXTRA_SHOP_SOURCE, source)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request codes 1 and 2 keep the two PendingIntents apart, since extras do not count when
        // the system matches them; FLAG_UPDATE_CURRENT replaces the extras of an existing match,
        // so the latest source wins.
        return PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent getPackageUpgradedNotificationClickedPendingIntent(Context context) {
        Intent intent = new Intent(context, PhoneActivity.class).putExtra(EXTRA_WHATS_NEW, true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The watch app must be at least as new as this phone app.
        setContent(R.layout.phone_drawer, R.string.app_name, R.string.app_name, R.drawable.watch_weather,
                BuildConfig.VERSION_CODE, new int[0]);
        findViewById(R.id.drawerSettings).setOnClickListener(view -> startActivity(new Intent(this, PhoneSettingsActivity.class)));
        findViewById(R.id.drawerAbout).setOnClickListener(view -> showAboutDialog("about.html"));
        findViewById(R.id.drawerCommunities).setOnClickListener(view -> showCommunities());
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that first
        // created the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Both extras are checked on their own, so a single intent could open the shop and also
        // show the dialog.
        if (intent.hasExtra(EXTRA_SHOP_SOURCE)) {
            showShop(intent.getStringExtra(EXTRA_SHOP_SOURCE));
        }
        if (intent.getBooleanExtra(EXTRA_WHATS_NEW, false)) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.new_notification_title, getString(R.string.app_name)))
                    .setMessage(JalnetraWearApps.getWhatsNewText(this))
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }
}
