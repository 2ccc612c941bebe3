package com.jalnetra.wearlibrary.wear.util;

import android.content.Context;
import android.os.Build;

public class VersionHelper {

    /**
     * Wear OS 2 runs on Android 7.1 (API 25) or later; there the watch may reach the network itself.
     */
    public static boolean isAndroidWear2(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    }
}
