/*
 * Shows a dialog that describes the full version and offers two purchases: the full version
 * product and the flat bundle product. Either one is opened through InAppShop with the caller's
 * source tag.
 */
package com.jalnetra.wearlibrary.phone.marketing;

import android.app.Activity;
import android.app.AlertDialog;

import com.jalnetra.marketing.InAppShop;
import com.jalnetra.marketing.JalnetraWearApps;
import com.jalnetra.wearlibrary.R;

/**
 * The shop: the full version of this app, or all the apps of its collection, bought in the Play
 * Store.
 */
public class PhoneShopPopup {

    /**
     * source goes unchanged to the shop for either button; dismissing the dialog starts no
     * purchase.
     */
    public static void show(final Activity activity, final String source) {
        final InAppShop shop = InAppShop.getInstance();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.shop_title)
                .setMessage(activity.getString(R.string.full_version_includes) + "\n" + JalnetraWearApps.getFeaturesText(activity))
                .setPositiveButton(R.string.buy_full_version,
                        (dialog, which) -> shop.showGooglePlayShop(activity, source, shop.getFullVersionProductId()))
                .setNeutralButton(R.string.buy_all_apps,
                        (dialog, which) -> shop.showGooglePlayShop(activity, source, shop.getFlatBundleProductId()))
                .show();
    }
}
