/*
 * Posts a silent notification telling the user that an account needs action, and tapping it opens
 * this app's launch activity. The constructor and sendNotification report entry and any thrown
 * error to RT while the static toggles are set, then rethrow the error unchanged. Pending-intent
 * creation and posting also pass through RT helpers.
 */
package com.jalnetra.googleapis;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.jalnetra.backbone.runtime.OnEnterToggle;
import com.jalnetra.backbone.runtime.OnThrowToggle;
import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.UserClass;

@UserClass
public class FailedAuthorizationNotificationBuilder {
  /**
   * When false, RT.onEnter calls are skipped, and the method bodies run without reporting.
   */
  @OnEnterToggle
  private static boolean $ON_ENTER_TOGGLE;
  @OnThrowToggle
  private static boolean $ON_THROW_TOGGLE;

  static {
    RT.onClassInit(FailedAuthorizationNotificationBuilder.class, 26901126568900800L, 26901126568900800L);
  }

  public FailedAuthorizationNotificationBuilder() {
    try {
      if ($ON_ENTER_TOGGLE) {
        RT.onEnter(3352384983977863331L, null);
      }
    } catch (Throwable e) {
      if ($ON_THROW_TOGGLE) {
        RT.onThrow(e, 3352384983977863331L, null);
      }
      // Rethrowing keeps the caller's view of the failure the same whether or not it was reported.
      throw e;
    }
  }

  public static void sendNotification(Context context, String appName) {
    try {
      if ($ON_ENTER_TOGGLE) {
        RT.onEnter(6711031331123785353L, null, context, appName);
      }
      // Request code 0 and flags 0 are passed straight through to RT.do_getActivity.
      PendingIntent intent = getActivity(context, 0, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), 0);
      NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "other");
      builder.setSmallIcon(R.drawable.account_alert);
      builder.setDefaults(0); // No vibration, sound, light, etc.
      builder.setContentIntent(intent);
      builder.setContentTitle(context.getString(R.string.account_action_required));
      // appName fills the format argument of the refresh_account string.
      builder.setContentText(context.getString(R.string.refresh_account, appName));
      Notification notification = builder.build();
      NotificationManager notifier = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      // A fixed id means a repeat call replaces the earlier notification instead of adding a
      // second one.
      int id = 98121;
      notify(notifier, id, notification);
    } catch (Throwable e) {
      if ($ON_THROW_TOGGLE) {
        RT.onThrow(e, 6711031331123785353L, null, context, appName);
      }
      throw e;
    }
  }

  // Pending intent creation goes through the runtime so it can track it.
  private static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags) {
    return RT.do_getActivity(context, requestCode, intent, flags);
  }

  // Posts the notification and reports it to the runtime.
  private static void notify(NotificationManager manager, int id, Notification notification) {
    // The post happens first, so RT only hears about notifications whose notify call did not
    // throw.
    manager.notify(id, notification);
    RT.on_notify(manager, id, notification);
  }
}
