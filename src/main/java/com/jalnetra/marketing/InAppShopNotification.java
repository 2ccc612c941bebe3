/*
 * Schedules a one-shot alarm that later broadcasts to this receiver, which then posts a
 * notification with sound built from the extras carried in the alarm's intent. schedule packs the
 * ticker, title, message, icon and tap intent into a broadcast PendingIntent with request code 0,
 * and clear rebuilds a matching PendingIntent so the alarm manager can cancel it. The notification
 * uses the "other" channel, which NotificationChannels.init creates.
 */
package com.jalnetra.marketing;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.jalnetra.backbone.runtime.UserClass;
import com.jalnetra.util.AndroidHelper;

@UserClass
public class InAppShopNotification extends BroadcastReceiver {
	
	public static void clear(Context cntx)
	{
		cntx = AndroidHelper.getApplicationContext(cntx);
    	
		Intent intent = new Intent(cntx, InAppShopNotification.class);
	    // Intent matching ignores extras, so this extra-less intent with the same component and
	    // request code 0 matches the one that schedule registered.
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(cntx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    
	    AlarmManager alarmMgr = (AlarmManager)cntx.getSystemService(Context.ALARM_SERVICE);
	    // Removes any pending alarm for that PendingIntent, and does nothing when none is set.
	    alarmMgr.cancel(pendingIntent);
	}
	
	/**
	 * Resolves the three string resources with the caller's context and then delegates.
	 */
	public static void schedule(Context cntx, long when, int smallIconId, int tickerResId, int titleResId, int messageResId, PendingIntent contentIntent)
    {
    	String ticker = cntx.getString(tickerResId);
    	String title = cntx.getString(titleResId);
    	String message = cntx.getString(messageResId);
    	
    	schedule(cntx, when, smallIconId, ticker, title, message, contentIntent);
    }
    
	public static void schedule(Context cntx, long when, int smallIconId, String ticker, String title, String message, PendingIntent contentIntent)
    {
		cntx = AndroidHelper.getApplicationContext(cntx);
    	
		Intent intent = new Intent(cntx, InAppShopNotification.class);
		// These keys must stay identical to the ones read in onReceive.
		intent.putExtra("EXTRA_MSG", ticker);
		intent.putExtra("EXTRA_TEXT", message);
		intent.putExtra("EXTRA_TITLE", title);
		intent.putExtra("EXTRA_ICON", smallIconId);
		intent.putExtra("EXTRA_INTENT", contentIntent);
	    
	    // Every call builds the same intent identity, so FLAG_UPDATE_CURRENT overwrites the
	    // previous extras and set replaces the earlier alarm, leaving at most one pending.
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(cntx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

	    AlarmManager alarmMgr = (AlarmManager)cntx.getSystemService(Context.ALARM_SERVICE);
	    // RTC takes wall-clock milliseconds and does not wake a sleeping device, so delivery can
	    // come later than when.
	    alarmMgr.set(AlarmManager.RTC, when, pendingIntent);
    }
	
	@Override
	public void onReceive(Context context, Intent intent)
	{		
		String msg = intent.getStringExtra("EXTRA_MSG");
		String title = intent.getStringExtra("EXTRA_TITLE");
		String text = intent.getStringExtra("EXTRA_TEXT");
		// A missing icon extra reads as 0.
		int icon = intent.getIntExtra("EXTRA_ICON", 0);
		PendingIntent contentIntent = intent.getParcelableExtra("EXTRA_INTENT");
		
		NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "other");
		// The timestamp shown is the delivery time, not the requested when.
		builder.setWhen(System.currentTimeMillis());
		Notification notificiation = builder.setSmallIcon(icon)
	        .setTicker(msg)
	        .setContentTitle(title)
	        .setContentText(text)
	        .setContentIntent(contentIntent)
	        .setDefaults(Notification.DEFAULT_SOUND)
	        .setAutoCancel(true)
	        .build();
		
		// The fixed id makes each new notification replace one from this receiver that is still
		// shown.
		mNM.notify(654806648, notificiation);
	}
}
