/*
 * Handles the Google API client's connection events for one Connection. When the client connects,
 * it runs Connection's static connection check. Only when that check reports online does it tell
 * the Connection it is connected. The nested callback keeps a reference back to this listener to
 * reach the same Connection.
 */
package com.jalnetra.wearlibrary.phone.connection;

import com.jalnetra.backbone.runtime.ParentRef;
import com.jalnetra.backbone.runtime.UserClass;

@UserClass() class ApiConnectionCallbacks
  implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks
{
  /**
   * The owning Connection. Its app context is used for the check, and its onConnected is the final
   * target of a successful connect.
   */
  @ParentRef() final Connection connection;
  @com.jalnetra.backbone.runtime.OnEnterToggle() private static boolean $ON_ENTER_TOGGLE;
  @com.jalnetra.backbone.runtime.OnThrowToggle() private static boolean $ON_THROW_TOGGLE;

  private static void $__backbone_init__()
  {
    com.jalnetra.backbone.runtime.RT.onClassInit(ApiConnectionCallbacks.class, -246454784904926224L, 1463934590003194999L);
  }

  ApiConnectionCallbacks(Connection connection){
    super();
    this.connection = connection;
  }

  /**
   * The connection hint bundle is ignored. A new check callback is made on every connect, so each
   * reconnect runs its own check.
   */
  @Override @com.jalnetra.backbone.runtime.MethodMetadata(method = -1188274791056287080L) public void onConnected(android.os.Bundle bundle){
    try {if ($ON_ENTER_TOGGLE) com.jalnetra.backbone.runtime.RT.onEnter(-1062580537009728609L, this, bundle);
    Connection.checkConnection(connection.appContext, new ConnectionCheckCallback(this));
    }catch (Throwable th){
    if ($ON_THROW_TOGGLE) com.jalnetra.backbone.runtime.RT.onThrow(th, -1062580537009728609L, this, bundle);
    throw th;}
  }

  /**
   * A suspension is only reported to the runtime hook; no Connection state is touched.
   */
  @Override @com.jalnetra.backbone.runtime.MethodMetadata(method = -776300716748038125L) public void onConnectionSuspended(int cause){
    try {if ($ON_ENTER_TOGGLE) com.jalnetra.backbone.runtime.RT.onEnter(-973076148576258480L, this, cause);
    }catch (Throwable th){
    if ($ON_THROW_TOGGLE) com.jalnetra.backbone.runtime.RT.onThrow(th, -973076148576258480L, this,new java.lang.Integer(cause));
    throw th;}
  }

  /**
   * Carries the result of the connection check back to the owning Connection through the outer
   * listener.
   */
  @UserClass() static class ConnectionCheckCallback
    implements Connection.ConnectionCallback
  {
    final ApiConnectionCallbacks callbacks;
    @com.jalnetra.backbone.runtime.OnEnterToggle() private static boolean $ON_ENTER_TOGGLE;
    @com.jalnetra.backbone.runtime.OnThrowToggle() private static boolean $ON_THROW_TOGGLE;

    private static void $__backbone_init__()
    {
      com.jalnetra.backbone.runtime.RT.onClassInit(ConnectionCheckCallback.class, -246454784904926224L, 2202150835667735964L);
    }

    ConnectionCheckCallback(ApiConnectionCallbacks callbacks){
      super();
      this.callbacks = callbacks;
    }

    @Override @com.jalnetra.backbone.runtime.MethodMetadata(method = 1831626302095344685L) public void isConnected(boolean isOnline){
      try {if ($ON_ENTER_TOGGLE) com.jalnetra.backbone.runtime.RT.onEnter(-1067378117126619675L, this, isOnline);
      // An offline result is dropped, so Connection.onConnected is not called and nothing else is
      // signalled.
      if(isOnline) {
        callbacks.connection.onConnected();
      }
      }catch (Throwable th){
      if ($ON_THROW_TOGGLE) com.jalnetra.backbone.runtime.RT.onThrow(th, -1067378117126619675L, this,new java.lang.Boolean(isOnline));
      throw th;}
    }

    static {
      $__backbone_init__();
    }

  }

  static {
    $__backbone_init__();
  }

}
