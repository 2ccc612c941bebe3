/*
 * Forwards each connectivity-change broadcast to the ConnectivityStatus feature that Connection
 * returns for the receiving context.
 */
package com.jalnetra.wearlibrary.phone.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.jalnetra.backbone.runtime.UserClass;
import com.jalnetra.wearlibrary.phone.connection.Connection;
import com.jalnetra.wearlibrary.phone.features.ConnectivityStatus;

@UserClass
public class ConnectivityReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    Connection.get(context, ConnectivityStatus.class).onConnectivityChange();
  }

  /**
   * Registers the receiver at runtime against the given context, so broadcasts arrive only after
   * init and only while that registration holds.
   */
  public static void init(Context context) {
    context.registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
  }
}
