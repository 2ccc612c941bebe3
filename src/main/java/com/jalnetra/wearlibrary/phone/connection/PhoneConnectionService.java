/*
 * Receives Wearable events on the phone side and passes each one to the Connection returned by
 * Connection.instance, with this service as context. It handles incoming messages, newly opened
 * channels and newly connected peers. The service keeps no state of its own, so all handling is
 * left to Connection.
 */
package com.jalnetra.wearlibrary.phone.connection;

import com.jalnetra.backbone.runtime.UserClass;
import com.google.android.gms.wearable.Channel;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;

@UserClass() public class PhoneConnectionService
  extends WearableListenerService
{
  @com.jalnetra.backbone.runtime.OnEnterToggle() private static boolean $ON_ENTER_TOGGLE;
  @com.jalnetra.backbone.runtime.OnThrowToggle() private static boolean $ON_THROW_TOGGLE;

  private static void $__backbone_init__()
  {
    com.jalnetra.backbone.runtime.RT.onClassInit(PhoneConnectionService.class, 982859344402831935L, 982859344402831935L);
  }

  public PhoneConnectionService(){
    super();
    try {if ($ON_ENTER_TOGGLE) com.jalnetra.backbone.runtime.RT.onEnter(-1758938034536517120L, null);
      }catch (Throwable th){
    if ($ON_THROW_TOGGLE) com.jalnetra.backbone.runtime.RT.onThrow(th, -1758938034536517120L, null);
    throw th;}
    return;
  }

  /**
   * Connection.instance is called again for every event rather than being cached in a field.
   */
  @Override public void onMessageReceived(MessageEvent event){
    try {if ($ON_ENTER_TOGGLE) com.jalnetra.backbone.runtime.RT.onEnter(-4803466970608952984L, this, event);
    Connection.instance(this).onMessageReceived(event);
    }catch (Throwable th){
    if ($ON_THROW_TOGGLE) com.jalnetra.backbone.runtime.RT.onThrow(th, -4803466970608952984L, this, event);
    throw th;}
  }

  /**
   * The raw channel is handed over as is; stream setup happens inside Connection.
   */
  @Override public void onChannelOpened(Channel channel){
    try {if ($ON_ENTER_TOGGLE) com.jalnetra.backbone.runtime.RT.onEnter(-3172482697855738215L, this, channel);
    Connection.instance(this).onChannelOpened(channel);
    }catch (Throwable th){
    if ($ON_THROW_TOGGLE) com.jalnetra.backbone.runtime.RT.onThrow(th, -3172482697855738215L, this, channel);
    throw th;}
  }

  /**
   * A newly connected peer is treated as a connection at once: the Node is not passed on, and no
   * connection check runs, unlike the API client path in ApiConnectionCallbacks.
   */
  @Override public void onPeerConnected(Node node){
    try {if ($ON_ENTER_TOGGLE) com.jalnetra.backbone.runtime.RT.onEnter(-3001598899386999565L, this, node);
    Connection.instance(this).onConnected();
    }catch (Throwable th){
    if ($ON_THROW_TOGGLE) com.jalnetra.backbone.runtime.RT.onThrow(th, -3001598899386999565L, this, node);
    throw th;}
  }

  static {
    $__backbone_init__();
  }

}
