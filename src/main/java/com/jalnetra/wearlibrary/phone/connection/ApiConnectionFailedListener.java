/*
 * Logs an error under the tag "Connection" when the Google API client fails to connect. The
 * ConnectionResult is passed only to the runtime hook. Nothing is retried, and nothing is reported
 * to the owning Connection.
 */
package com.jalnetra.wearlibrary.phone.connection;

import com.jalnetra.backbone.runtime.ParentRef;
import com.jalnetra.backbone.runtime.UserClass;

@UserClass() class ApiConnectionFailedListener
  implements com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener
{
  @ParentRef() final Connection connection;
  @com.jalnetra.backbone.runtime.OnEnterToggle() private static boolean $ON_ENTER_TOGGLE;
  @com.jalnetra.backbone.runtime.OnThrowToggle() private static boolean $ON_THROW_TOGGLE;

  private static void $__backbone_init__()
  {
    com.jalnetra.backbone.runtime.RT.onClassInit(ApiConnectionFailedListener.class, -246454784904926224L, 1464015254219648172L);
  }

  ApiConnectionFailedListener(Connection connection){
    super();
    this.connection = connection;
  }

  /**
   * The result's error code and resolution are not read, so the log line is the same for every
   * kind of failure.
   */
  @Override @com.jalnetra.backbone.runtime.MethodMetadata(method = 5962785020716593888L) public void onConnectionFailed(com.google.android.gms.common.ConnectionResult result){
    try {if ($ON_ENTER_TOGGLE) com.jalnetra.backbone.runtime.RT.onEnter(723086586270789376L, this, result);
    android.util.Log.e("Connection", "Failed "
    + "to connect to Google Api Client");
    }catch (Throwable th){
    if ($ON_THROW_TOGGLE) com.jalnetra.backbone.runtime.RT.onThrow(th, 723086586270789376L, this, result);
    throw th;}
  }

  static {
    $__backbone_init__();
  }

}
