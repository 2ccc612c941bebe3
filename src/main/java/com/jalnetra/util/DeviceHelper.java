package com.jalnetra.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.jalnetra.backbone.runtime.UserClass;

@UserClass
public class DeviceHelper {

    /**
     * Returns true if running on Android Wear.
     *
     * @param cntx callers context
     * @return true when running on Android Wear, otherwise false
     */
    public static boolean isWatch(Context cntx) {
        // FEATURE_WATCH only exists from KITKAT_WATCH on, so older versions return false without
        // querying the package manager.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH &&
                cntx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH));
    }

}
