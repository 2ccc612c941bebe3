/*
 * Registers the app's notification channels; init creates the "other" channel that
 * InAppShopNotification posts to.
 */
package com.jalnetra.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.jalnetra.backbone.runtime.MethodMetadata;
import com.jalnetra.backbone.runtime.UserClass;

@UserClass
public class NotificationChannels {

    public static void init(Context cntx) {
        createChannel(cntx, "other", "Other notifications", "All other notifications", NotificationManager.IMPORTANCE_DEFAULT);
    }

    @MethodMetadata(method = 282192110073615897L)
    protected static void createChannel(Context cntx, String category, String title, String description, int importance) {
        // Channels exist only from API 26 (O); on older versions nothing is created and
        // NotificationCompat ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNM = (NotificationManager) cntx.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel channel = new NotificationChannel(category, title, importance);
            channel.setDescription(description);
            // Creating a channel whose id already exists updates its name and description instead
            // of adding a duplicate.
            mNM.createNotificationChannel(channel);
        }
    }

}
