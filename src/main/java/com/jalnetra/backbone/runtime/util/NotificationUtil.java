/*
 * Shows developer-facing messages as system notifications by posting the work to a Handler created
 * by init, so calls from any thread run on init's thread. On Android O and later it creates the
 * channel and uses the framework builder. Earlier releases use the support-library builder and
 * fall back to a toast when that class is missing. init must run before showNotification, since
 * the handler is null until then.
 */
package com.jalnetra.backbone.runtime.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.jalnetra.backbone.api.Api;
import com.jalnetra.backbone.runtime.RT;

public class NotificationUtil {
    private static Handler handler;

    // Binds the handler to the calling thread's looper
    public static void init() {
        // Calling init again replaces the handler, so later posts go to the newest caller's
        // thread.
        handler = new Handler();
    }

    public static void showNotification(final int id, final int icon, final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String app = Api.getAppName();
                    if (!Api.isMainProcess()) {
                        app = app + ":" + Api.getProcessName();
                    }

                    // Adding the hash of the app and process label gives each process its own id
                    // for the same caller id, so two processes show two notifications; an
                    // overflowing sum just wraps to another int.
                    int myid = id + app.hashCode();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationManager mNotificationManager = (NotificationManager) RT.getApplication()
                                .getSystemService(Context.NOTIFICATION_SERVICE);

                        // The channel is created on every call; creating one whose id already
                        // exists does not add a second channel.
                        NotificationChannel ch = new NotificationChannel("backbone",
                                "backbone developer notifications", NotificationManager.IMPORTANCE_DEFAULT);
                        mNotificationManager.createNotificationChannel(ch);

                        mNotificationManager.notify(myid, new Notification.Builder(RT.getApplication(), "backbone")
                                .setWhen(System.currentTimeMillis()).setSmallIcon(icon).setContentTitle(app)
                                .setContentText(text).setStyle(new Notification.BigTextStyle().bigText(text)).build());
                    } else {
                        try {
                            NotificationManager mNotificationManager = (NotificationManager) RT.getApplication()
                                    .getSystemService(Context.NOTIFICATION_SERVICE);

                            mNotificationManager.notify(
                                    myid,
                                    new NotificationCompat.Builder(RT.getApplication(), "backbone")
                                            .setWhen(System.currentTimeMillis()).setSmallIcon(icon)
                                            .setContentTitle(app).setContentText(text).build());
                        } catch (NoClassDefFoundError e) {
                            // Reached when the support-library class is absent at runtime; the
                            // toast carries the same app label and text.
                            Toast.makeText(RT.getApplication(), app + ": " + text, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Throwable t) {
                    // Any failure inside the posted task is logged rather than thrown, so it does
                    // not propagate out on the handler's thread.
                    RuntimeLog.wtf("Probe notification", t);
                }
            }
        });
    }
}
