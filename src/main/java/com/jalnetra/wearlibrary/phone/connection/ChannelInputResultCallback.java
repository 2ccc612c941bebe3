/*
 * Completes the opening of a Wearable channel in two asynchronous steps. This callback receives
 * the channel's input stream and then requests the output stream. The nested callback wraps both
 * streams and hands them to a ChannelDataProvider. If either request fails, the channel wrapper is
 * closed and the provider is never called. Whether the data is deflate-compressed is decided from
 * the channel path alone, so both ends must follow the same naming rule.
 */
package com.jalnetra.wearlibrary.phone.connection;

import com.jalnetra.backbone.runtime.UserClass;

@UserClass() class ChannelInputResultCallback
  implements com.google.android.gms.common.api.ResultCallback<com.google.android.gms.wearable.Channel.GetInputStreamResult>
{
  /**
   * These fields are set once at construction and are read later by the nested output callback
   * through inputCallback.
   */
  final Connection.ChannelWrapper wrapper;
  final Connection             connection;
  final com.google.android.gms.wearable.Channel channel;
  final String                                  path;
  final Connection.ChannelDataProvider          callback;
  @com.jalnetra.backbone.runtime.OnEnterToggle() private static boolean $ON_ENTER_TOGGLE;
  @com.jalnetra.backbone.runtime.OnThrowToggle() private static boolean $ON_THROW_TOGGLE;

  private static void $__backbone_init__()
  {
    com.jalnetra.backbone.runtime.RT.onClassInit(ChannelInputResultCallback.class, -1567290366281683676L, 5670634362734756051L);
  }

  ChannelInputResultCallback(Connection.ChannelWrapper wrapper, Connection connection, com.google.android.gms.wearable.Channel channel, String path, Connection.ChannelDataProvider callback){
    super();
    this.wrapper = wrapper;
    this.connection = connection;
    this.channel = channel;
    this.path = path;
    this.callback = callback;
  }

  @Override @com.jalnetra.backbone.runtime.MethodMetadata(method = -1774080503249500039L) public void onResult(com.google.android.gms.wearable.Channel.GetInputStreamResult inputResult){
    try {if ($ON_ENTER_TOGGLE) com.jalnetra.backbone.runtime.RT.onEnter(1762459535293441863L, this, inputResult);
    // A failed input request closes the channel without ever requesting the output stream.
    if(!inputResult.getStatus().isSuccess()) {
      wrapper.closeChannel();
    } else {
      // The input result is handed on so both streams can be wrapped together once the output
      // stream arrives.
      channel.getOutputStream(connection.googleApiClient).setResultCallback(new OutputResultCallback(this, inputResult));
    }
    }catch (Throwable th){
    if ($ON_THROW_TOGGLE) com.jalnetra.backbone.runtime.RT.onThrow(th, 1762459535293441863L, this, inputResult);
    throw th;}
  }

  /**
   * The second step: it runs when the output stream request completes and still holds the input
   * result from the first step.
   */
  @UserClass() static class OutputResultCallback
    implements com.google.android.gms.common.api.ResultCallback<com.google.android.gms.wearable.Channel.GetOutputStreamResult>
  {
    final ChannelInputResultCallback inputCallback;
    final com.google.android.gms.wearable.Channel.GetInputStreamResult inputResult;
    @com.jalnetra.backbone.runtime.OnEnterToggle() private static boolean $ON_ENTER_TOGGLE;
    @com.jalnetra.backbone.runtime.OnThrowToggle() private static boolean $ON_THROW_TOGGLE;

    private static void $__backbone_init__()
    {
      com.jalnetra.backbone.runtime.RT.onClassInit(OutputResultCallback.class, -1567290366281683676L, 4621581914092496800L);
    }

    OutputResultCallback(ChannelInputResultCallback inputCallback, com.google.android.gms.wearable.Channel.GetInputStreamResult inputResult){
      super();
      this.inputCallback = inputCallback;
      this.inputResult = inputResult;
    }

    @Override @com.jalnetra.backbone.runtime.MethodMetadata(method = -1590211567229712216L) public void onResult(com.google.android.gms.wearable.Channel.GetOutputStreamResult outputStream){
      try {if ($ON_ENTER_TOGGLE) com.jalnetra.backbone.runtime.RT.onEnter(3052476673349034360L, this, outputStream);
      if(outputStream.getStatus().isSuccess()) {
        try {
          // channel data is deflate-compressed unless the path ends with "_uncompressed"
          boolean isCompressed = !(inputCallback.path.endsWith("_uncompressed"));
          java.io.InputStream is = ((isCompressed)
            ?new java.util.zip.InflaterInputStream(inputResult.getInputStream())
            :inputResult.getInputStream());
          java.io.OutputStream os = ((isCompressed)
            ?new java.util.zip.DeflaterOutputStream(outputStream.getOutputStream())
            :outputStream.getOutputStream());
          // Both wrapped streams are built with the same channel wrapper that the failure paths
          // use to close the channel.
          Connection.ChannelInputStream cis = new Connection.ChannelInputStream(inputCallback.wrapper, is);
          Connection.ChannelOutputStream cos = new Connection.ChannelOutputStream(inputCallback.wrapper, os);
          inputCallback.callback.onChannelOpened(inputCallback.path, cis, cos);
        } catch(java.io.IOException e) {
          // An IOException escapes as an unchecked RuntimeException. Any other Exception,
          // including one thrown by the provider's onChannelOpened, is printed and then dropped.
          throw new RuntimeException(e);
        } catch(Exception e) {
          e.printStackTrace();
        }
      } else {
        // A failed output request closes the channel, and the input stream already obtained is
        // never handed to the provider.
        inputCallback.wrapper.closeChannel();
      }
      }catch (Throwable th){
      if ($ON_THROW_TOGGLE) com.jalnetra.backbone.runtime.RT.onThrow(th, 3052476673349034360L, this, outputStream);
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
