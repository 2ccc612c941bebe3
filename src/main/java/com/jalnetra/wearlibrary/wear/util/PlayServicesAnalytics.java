package com.jalnetra.wearlibrary.wear.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PlayServicesAnalytics {

    /**
     * Whether the Play Store is on the device: "installed" or "not installed".
     */
    public static String getPlayStoreAvailabilityString(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return "installed";
        } catch (PackageManager.NameNotFoundException e) {
            return "not installed";
        }
    }
}
