/*
 * Tracks whether the app is licensed and whether a flat bundle applies, keeps both as sticky flags
 * in the "Licenses" shared preferences, and swaps them with a connected peer. On connect it sends
 * "/license_query"; a peer answering "/license_update" carries two booleans that are merged into
 * the local flags. A local update that newly grants the licence pushes the flags to peers, while
 * updates received from a peer are applied with the local flag set, so they are never echoed back.
 * Each method body reports entry and thrown exceptions to RT when the matching static toggle is
 * set, then rethrows.
 */
package com.jalnetra.wearlibrary.phone.features;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.jalnetra.backbone.runtime.FieldMetadata;
import com.jalnetra.backbone.runtime.MethodMetadata;
import com.jalnetra.backbone.runtime.OnEnterToggle;
import com.jalnetra.backbone.runtime.OnThrowToggle;
import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.UserClass;
import com.jalnetra.wearlibrary.phone.connection.Connection;

import java.io.IOException;

@UserClass
    
    public class LicenseState implements Connection.Protocol {
  @OnEnterToggle
  private static boolean $ON_ENTER_TOGGLE;
  @OnThrowToggle
  private static boolean $ON_THROW_TOGGLE;
  /**
   * Set through setOnUpdateLicensedListenerListener and called after every stored update, on the
   * thread that ran updateLicenseState.
   */
  @FieldMetadata(field = 606215928595237753L)


  private OnUpdateLicensedListener onUpdateLicensedListener;
  @FieldMetadata(field = 3260675257233183075L)
  private Context context;
  /**
   * Bound in init to the Looper of the thread that called it; remote updates are posted here so
   * preferences and the listener run on that thread.
   */
  @FieldMetadata(field = -2480214786421245840L)
  private Handler handler;
  
  
  /**
   * Must run before messages arrive, since onMessageReceived uses both context and handler.
   */
  @Override
  public void init(Context context, Connection connection) {
try{if($ON_ENTER_TOGGLE)RT.onEnter(5011855326125929060L,this,context,connection);    this.context = context;
    handler = new Handler();
  
}catch(Throwable $ex){if($ON_THROW_TOGGLE)RT.onThrow($ex,5011855326125929060L,this,context,connection);throw $ex;}}
  
  
  @Override
  public void onConnected() {
try{if($ON_ENTER_TOGGLE)RT.onEnter(917545453596780349L,this);    Connection.send(context, "/license_query");
  
}catch(Throwable $ex){if($ON_THROW_TOGGLE)RT.onThrow($ex,917545453596780349L,this);throw $ex;}}
  
  
  @Override
  public void onMessageReceived(String nodeId,
                                String path,
                                Connection.MessageInputStream messageInputStream)
                         throws Exception {
// Paths other than the two below are ignored.
try{if($ON_ENTER_TOGGLE)RT.onEnter(-5163662381516381223L,this,nodeId,path,messageInputStream);    switch (path) {
      case "/license_query":
        sendLicenseInfo(context, nodeId);
        break;
      case "/license_update":
        // The two reads must stay in the order fillData writes them: full version first, then flat
        // bundle.
        final boolean licensedMobile = messageInputStream.readBoolean();
        final boolean isFlatRate = messageInputStream.readBoolean();

        // Flags are only ever OR-ed in, so a message with both values false changes nothing and is
        // dropped here.
        if (licensedMobile || isFlatRate) {
          handler.post(new Runnable() {
            @Override
            @MethodMetadata(method = 1524342464389828448L)
            public void run() {
// Licensed is passed as true even when only isFlatRate was set. The local flag keeps this update
// from being sent back to peers.
try{if($ON_ENTER_TOGGLE)RT.onEnter(7229731805173938645L,this);              updateLicenseState(context, true, isFlatRate, true);
            
}catch(Throwable $ex){if($ON_THROW_TOGGLE)RT.onThrow($ex,7229731805173938645L,this);throw $ex;}}
          });
        }
        break;
    }
  
}catch(Throwable $ex){if($ON_THROW_TOGGLE)RT.onThrow($ex,-5163662381516381223L,this,nodeId,path,messageInputStream);throw $ex;}}
  
  
  /**
   * Replies with the current stored flags, read when the message data is filled.
   */
  @MethodMetadata(method = 1826915122969113045L)
  private static void sendLicenseInfo(final Context context, String node) {
try{if($ON_ENTER_TOGGLE)RT.onEnter(5078424184948902285L,null,context,node);    Connection.sendTo(context, node, "/license_update", new Connection.MessageDataProvider() {
      @Override
      
      @MethodMetadata(method = -965280015213853059L)
      public void fillData(Connection.MessageOutputStream out) throws IOException {
try{if($ON_ENTER_TOGGLE)RT.onEnter(-1147633166729234304L,this,out);        out.writeBoolean(isFullVersion(context));
        out.writeBoolean(isFlatBundle(context));
      
}catch(Throwable $ex){if($ON_THROW_TOGGLE)RT.onThrow($ex,-1147633166729234304L,this,out);throw $ex;}}
    });
  
}catch(Throwable $ex){if($ON_THROW_TOGGLE)RT.onThrow($ex,5078424184948902285L,null,context,node);throw $ex;}}
  
  
  /**
   * Channels carry nothing for this protocol, so the body only reports to RT.
   */
  @Override
  public void onChannelOpened(String nodeID,
                              String path,
                              Connection.ChannelInputStream channelInputStream,
                              Connection.ChannelOutputStream channelOutputStream)
                       throws Exception {
try{if($ON_ENTER_TOGGLE)RT.onEnter(130009515360541536L,this,nodeID,path,channelInputStream,channelOutputStream);  
}catch(Throwable $ex){if($ON_THROW_TOGGLE)RT.onThrow($ex,130009515360541536L,this,nodeID,path,channelInputStream,channelOutputStream);throw $ex;}}
  
  
  /**
   * Entry point for licence changes made on this device; these may be forwarded to peers.
   */
  public static void updateLicenseState(final Context context,
                                        boolean licensed,
                                        boolean bundle) {
try{if($ON_ENTER_TOGGLE)RT.onEnter(-1654568311829396247L,null,context,new Boolean(licensed),new Boolean(bundle));    updateLicenseState(context, licensed, bundle, false);
  
}catch(Throwable $ex){if($ON_THROW_TOGGLE)RT.onThrow($ex,-1654568311829396247L,null,context,new Boolean(licensed),new Boolean(bundle));throw $ex;}}
  
  
  /**
   * Merges the new flags into stored ones and notifies listeners. Example: stored Licensed false,
   * call with licensed true and local false: Licensed becomes true and the info is sent; a second
   * identical call sees oldLicensed true and sends nothing.
   */
  @MethodMetadata(method = -2371751621183972448L)
  private static void updateLicenseState(Context context,
                                         boolean licensed,
                                         boolean bundle,
                                         boolean local) {
try{if($ON_ENTER_TOGGLE)RT.onEnter(288262461432278240L,null,context,new Boolean(licensed),new Boolean(bundle),new Boolean(local));    SharedPreferences preferences = context.getSharedPreferences("Licenses", 0);
    boolean oldLicensed = preferences.getBoolean("Licensed", false);
    SharedPreferences.Editor paramsEdit = preferences.edit();
    // OR with the old value makes the licence sticky: passing false never clears it.
    paramsEdit.putBoolean("Licensed", licensed || oldLicensed);
    paramsEdit.putBoolean("FlatBundle",
        bundle || preferences.getBoolean("FlatBundle", false));
    // commit writes synchronously, so the flags are stored before the listener reads them or they
    // are sent.
    paramsEdit.commit();

    // With no LicenseState instance, preferences are still updated but no listener runs and
    // nothing is sent.
    LicenseState licenseState = Connection.get(context, LicenseState.class);

    if (licenseState != null) {
      if (licenseState.onUpdateLicensedListener != null) {
        licenseState.onUpdateLicensedListener.onUpdateLicensed();
      }
      // Sends only on a local transition from unlicensed to licensed; a bundle change alone is not
      // pushed.
      if (!local && licensed && !oldLicensed) {
        sendLicenseInfo(context, null);
      }
    }
  
}catch(Throwable $ex){if($ON_THROW_TOGGLE)RT.onThrow($ex,288262461432278240L,null,context,new Boolean(licensed),new Boolean(bundle),new Boolean(local));throw $ex;}}
  
  
  /**
   * Unlike updateLicenseState, this does not check for null and expects a LicenseState instance
   * for the context.
   */
  public static void setOnUpdateLicensedListenerListener(Context context,
                                                         OnUpdateLicensedListener onUpdateLicensedListener) {
try{if($ON_ENTER_TOGGLE)RT.onEnter(697957177731307956L,null,context,onUpdateLicensedListener);    LicenseState licenseState = Connection.get(context, LicenseState.class);
    licenseState.onUpdateLicensedListener = onUpdateLicensedListener;
  
}catch(Throwable $ex){if($ON_THROW_TOGGLE)RT.onThrow($ex,697957177731307956L,null,context,onUpdateLicensedListener);throw $ex;}}
  
  
  /**
   * True only for a licence without either bundle flag.
   */
  public static boolean isSingleFullVersion(Context context) {
try{if($ON_ENTER_TOGGLE)RT.onEnter(2774140861379374013L,null,context);    return isFullVersion(context) && !isFlatBundle(context);
  
}catch(Throwable $ex){if($ON_THROW_TOGGLE)RT.onThrow($ex,2774140861379374013L,null,context);throw $ex;}}
  
  
  public static boolean isFullVersion(Context context) {
try{if($ON_ENTER_TOGGLE)RT.onEnter(-2078056574898706017L,null,context);    return context.getSharedPreferences("Licenses", 0).getBoolean("Licensed", false);
  
}catch(Throwable $ex){if($ON_THROW_TOGGLE)RT.onThrow($ex,-2078056574898706017L,null,context);throw $ex;}}
  
  
  public static boolean isFlatBundle(Context context) {
// Reads both "Bundle" and "FlatBundle", although updateLicenseState writes only "FlatBundle".
try{if($ON_ENTER_TOGGLE)RT.onEnter(-185684884416515475L,null,context);    return context.getSharedPreferences("Licenses", 0).getBoolean("Bundle", false) || context
        .getSharedPreferences("Licenses", 0).getBoolean("FlatBundle", false);
  
}catch(Throwable $ex){if($ON_THROW_TOGGLE)RT.onThrow($ex,-185684884416515475L,null,context);throw $ex;}}
  public LicenseState() {try{if($ON_ENTER_TOGGLE)RT.onEnter(-2848218194206677057L,null);}catch(Throwable $ex){if($ON_THROW_TOGGLE)RT.onThrow($ex,-2848218194206677057L,null);throw $ex;}}
  
  /**
   * Called after any update, including ones that left the stored flags unchanged.
   */
  public static interface OnUpdateLicensedListener {
    
    void onUpdateLicensed();
  }
  static {RT.onClassInit(LicenseState.class,141153472847673279L,141153472847673279L);}}
