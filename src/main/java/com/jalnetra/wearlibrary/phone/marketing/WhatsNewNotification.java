/*
 * Registers a callback with PackageUpgradedBroadcastReceiver that shows a "what's new"
 * notification after an upgrade. The callback shows it only when the current what's-new text
 * differs from the last text it recorded. That text, with a timestamp, lives in a private
 * preferences file, so one text is announced at most once. init only stores the callback; nothing
 * is read or shown until the receiver runs it with a context.
 */
package com.jalnetra.wearlibrary.phone.marketing;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;

import com.jalnetra.backbone.runtime.UserClass;
import com.jalnetra.marketing.JalnetraWearApps;
import com.jalnetra.util.ContextRunnable;
import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.phone.util.PackageUpgradedBroadcastReceiver;

@UserClass
public class WhatsNewNotification {

  public static void init(Context context, final int whatsNewId,
      final int smallIconRes, final int titleRes, final PendingIntent pendingIntent) {
    PackageUpgradedBroadcastReceiver.setPackageUpgradedRunnable(new ContextRunnable() {
      @Override
      public void run(Context context) {
        long now = System.currentTimeMillis();

        String whatsNewFileName = "WhatsNewNotification";
        SharedPreferences sharedPreferences = context.getSharedPreferences(whatsNewFileName,
            Context.MODE_PRIVATE);
        // A missing entry reads as an empty string, and that is what the comparison sees on the
        // first upgrade.
        String lastText = sharedPreferences.getString("lastText", "");
        String text = JalnetraWearApps.getWhatsNewText(context);

        // Check for changed text
        if (!lastText.equals(text)) {
          // commit writes synchronously, and it happens before posting, so the same text is not
          // announced again even if posting later fails.
          sharedPreferences.edit().putLong("lastShown", now).putString("lastText", text).commit();

          // Show the message
          Resources resources = context.getResources();

          // "other" is the channel id; on Android 8 and later, a channel with that id must already
          // exist or the notification is dropped.
          NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "other");
          // The title comes from a format string that takes the app's own title string, looked up
          // from titleRes, as its argument.
          builder.setContentTitle(resources.getString(R.string.new_notification_title, resources.getString(titleRes)));
          builder.setContentText(resources.getString(R.string.new_notification_message));
          builder.setSmallIcon(smallIconRes);
          builder.setContentIntent(pendingIntent);
          // Tapping the notification dismisses it and fires pendingIntent; the platform defaults
          // add sound, vibration and lights.
          builder.setAutoCancel(true);
          builder.setDefaults(Notification.DEFAULT_ALL);

          NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
          // whatsNewId is the notification id, so a later announcement with the same id replaces
          // an earlier one still on screen.
          notificationManager.notify(whatsNewId, builder.build());
        }
      }
    });
  }

}
