/*
 * Reports an impression of another app whenever an ACTION_VIEW activity is started with a Play
 * Store app details link that names a package id.
 */
package com.jalnetra.backbone.runtime.integrations;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jalnetra.backbone.api.objects.AppInfo;
import com.jalnetra.backbone.api.objects.Market;
import com.jalnetra.backbone.runtime.hooks.HookController;

@SuppressWarnings({ "all", "warnings" })
public class IntentActions {

    public static void on_startActivity(Context context, Intent intent, Bundle options) {

        if (Intent.ACTION_VIEW.equals(intent.getAction())) {

            Uri uri = intent.getData();

            if (uri != null && (
                    uri.toString().startsWith("market://details")
                            || uri.toString().startsWith("http://play.google.com/store/apps/details")
                            || uri.toString().startsWith("https://play.google.com/store/apps/details")
            )) {

                String id = uri.getQueryParameter("id");
                if (id != null) {
                    Market market = new Market("com.android.vending");
                    HookController.onOtherAppImpression(new AppInfo(market, id, false));
                }
            }
        }
    }
}
