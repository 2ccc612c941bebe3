package com.jalnetra.wearlibrary.phone.marketing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.marketing.JalnetraWearApps;

/**
 * Opens an app's page in the Play Store, naming where the user came from.
 */
public class PlayStore {

    public static void showApp(Context context, JalnetraWearApps.App app, String source) {
        Uri page = Uri.parse("market://details?id=" + app.packageName + "&referrer=utm_source%3D" + Uri.encode(source));
        Intent intent = new Intent(Intent.ACTION_VIEW, page).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        RT.on_startActivity(context, intent);
    }
}
