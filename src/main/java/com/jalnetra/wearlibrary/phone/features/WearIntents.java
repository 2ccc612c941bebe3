/*
 * Handles messages arriving over a Connection. For the one recognised path, it reads a package
 * name and then a URI from the stream and grants that package read access to the URI.
 */
package com.jalnetra.wearlibrary.phone.features;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalnetra.backbone.runtime.UserClass;
import com.jalnetra.wearlibrary.phone.connection.Connection;

@UserClass
public class WearIntents implements Connection.Protocol {
  /**
   * Set by init and read in onMessageReceived, so init must run before any message is handled.
   */
  private Context context;

  @Override
  public void init(Context context, Connection connection) {
    this.context = context;
  }

  @Override
  public void onConnected() {
  }

  @Override
  public void onMessageReceived(String peerId, String path, Connection.MessageInputStream in) throws Exception {
    // Other paths fall through without any effect.
    switch (path) {
      case "/wear_apps_grant_permission": {
        String packageName = in.readUTF();
        Uri uri = in.readUri();
        context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        break;
      }
    }
  }

  @Override
  public void onChannelOpened(String peerId, String path, Connection.ChannelInputStream in, Connection.ChannelOutputStream out) throws Exception {

  }
}
