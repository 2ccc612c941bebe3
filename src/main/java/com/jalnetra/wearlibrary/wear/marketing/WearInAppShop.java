/*
 * Fits the shared InAppShop to the watch. Construction through init also starts the Play billing
 * service. The overrides send shop popups to the Play shop and conversions to the watch's
 * analytics tracker, and they pass every licence question and update to LicenseState, so the watch
 * and the phone answer alike.
 */
package com.jalnetra.wearlibrary.wear.marketing;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.jalnetra.marketing.InAppShop;
import com.jalnetra.wearlibrary.phone.features.LicenseState;
import com.jalnetra.wearlibrary.wear.util.GoogleAnalyticsService;

/**
 * The watch's shop: it buys in the watch's Play Store and keeps the licence state that the watch
 * and the phone share. The watch shows no offer notifications.
 */
public class WearInAppShop extends InAppShop {

    public static void init(Context context, int appIcon, int appName) {
        // The new instance is not stored here; init relies only on what the constructor does.
        new WearInAppShop(context, appIcon, appName);
    }

    private WearInAppShop(Context context, int appIcon, int appName) {
        super(context, appIcon, appName, null);
        initGooglePlayInAppBillingService();
    }

    @Override
    protected void showShopPopup(Activity activity, String productId) {
        showGooglePlayShop(activity, productId, getFullVersionProductId());
    }

    @Override
    protected void logConversion(String category, String action, String label, String sku, String currency,
            double value, String screenName, String placement, long auctionPrice) {
        // Before GoogleAnalyticsService.init the tracker is null and the conversion is dropped.
        if (GoogleAnalyticsService.getTracker() != null) {
            // Only category, action, label and value are sent. The value is cut to whole units,
            // e.g. 2.99 becomes 2, and the SKU, currency, screen, placement and price are not
            // sent.
            GoogleAnalyticsService.getTracker().send(new HitBuilders.EventBuilder().setCategory(category)
                    .setAction(action).setLabel(label).setValue((long) value).build());
        }
    }

    @Override
    protected void updateLicenseState(boolean flatBundle) {
        LicenseState.updateLicenseState(context, true, flatBundle);
    }

    @Override
    protected boolean isFullVersionNoBundle() {
        return LicenseState.isSingleFullVersion(context);
    }

    @Override
    protected boolean isFullVersion() {
        return LicenseState.isFullVersion(context);
    }

    @Override
    protected boolean isFlatBundle() {
        return LicenseState.isFlatBundle(context);
    }

    @Override
    protected boolean postNotifications() {
        // False, so the base shop posts no offer notifications on the watch.
        return false;
    }
}
