/*
 * Sends a broadcast saying in-app purchases changed, and on receipt notifies the InAppShop
 * instance only when another package sent it. The sender's package name travels in the "Sender"
 * extra so each app can ignore its own broadcast. Each method calls the RT entry hook when its
 * toggle is set, and the throw hook before rethrowing any error.
 */
package com.jalnetra.marketing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnetra.backbone.runtime.OnEnterToggle;
import com.jalnetra.backbone.runtime.OnThrowToggle;
import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.UserClass;

@UserClass
public class InAppPurchasesChangedReceiver extends BroadcastReceiver {
  @OnEnterToggle
  private static boolean $ON_ENTER_TOGGLE;
  @OnThrowToggle
  private static boolean $ON_THROW_TOGGLE;

  static {
    RT.onClassInit(InAppPurchasesChangedReceiver.class, 652212919457529795L, 652212919457529795L);
  }

  public InAppPurchasesChangedReceiver() {
    super();
    try {
      if($ON_ENTER_TOGGLE) {
        RT.onEnter(-2622920226738575511L, null);
      }
    } catch(Throwable e) {
      if($ON_THROW_TOGGLE) {
        RT.onThrow(e, -2622920226738575511L, null);
      }
      throw e;
    }
  }

  // Public API

  public static void sendBroadcast(Context context) {
    try {
      if($ON_ENTER_TOGGLE) {
        RT.onEnter(-719445085822043856L, null, context);
      }
      Intent intent = new Intent("com.jalnetra.wear.IN_APP_PURCHASES_CHANGED");
      // onReceive compares this value with the receiving app's own package name.
      intent.putExtra("Sender", context.getPackageName());
      context.sendBroadcast(intent);
    } catch(Throwable e) {
      if($ON_THROW_TOGGLE) {
        RT.onThrow(e, -719445085822043856L, null, context);
      }
      throw e;
    }
  }

  // Overriding Methods

  @Override public void onReceive(Context context, Intent intent) {
    try {
      if($ON_ENTER_TOGGLE) {
        RT.onEnter(-1034590464967566711L, this, context, intent);
      }
      // A missing "Sender" extra yields null, so equals is false and the broadcast is treated as
      // coming from another app.
      if(!context.getPackageName().equals(intent.getStringExtra("Sender"))) {
        // With no shop instance yet, the notice is dropped.
        if(InAppShop.getInstance() != null) {
          InAppShop.getInstance().inAppPurchasesChangedInOtherApp();
        }
      }
    } catch(Throwable e) {
      if($ON_THROW_TOGGLE) {
        RT.onThrow(e, -1034590464967566711L, this, context, intent);
      }
      throw e;
    }
  }
}
