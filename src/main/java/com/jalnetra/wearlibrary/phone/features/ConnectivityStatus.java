/*
 * Collects the active network type, telephony network type, a Wi-Fi signal bucket and a mobile
 * signal bucket, and sends them over Connection as a "/connectivity_update" message. init sets up
 * ConnectivityReceiver and a main-thread Handler. On that thread it registers a PhoneStateListener
 * that keeps mobileSignalLevel current from signal-strength callbacks. A "/connectivity_query"
 * message or a call to onConnectivityChange runs updateConnectivityStatus, which refreshes the
 * fields and sends them. onConnectivityChange also compares the Wi-Fi flag with the value saved in
 * SharedPreferences and tells the listener when it changed. The message writer reads the instance
 * fields that these steps update.
 */
package com.jalnetra.wearlibrary.phone.features;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.jalnetra.backbone.runtime.FieldMetadata;
import com.jalnetra.backbone.runtime.MethodMetadata;
import com.jalnetra.backbone.runtime.OnEnterToggle;
import com.jalnetra.backbone.runtime.OnThrowToggle;
import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.UserClass;
import com.jalnetra.wearlibrary.phone.connection.Connection;
import com.jalnetra.wearlibrary.phone.util.ConnectivityReceiver;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.util.List;

@UserClass
public class ConnectivityStatus implements Connection.Protocol {
    
    /**
     * Receives the new Wi-Fi state from onConnectivityChange, only when it differs from the saved
     * one.
     */
    public static interface OnConnectivityChangeListener {
        public void onWifiConnectivityChanged(boolean isWifiConnected);
    }
    
    @OnEnterToggle
    private static boolean $ON_ENTER_TOGGLE;
    @OnThrowToggle
    private static boolean $ON_THROW_TOGGLE;
    
    @FieldMetadata(field = -710458334752997700L)
    private Context context;
    /**
     * Result of TelephonyManager.getNetworkType, captured on each update.
     */
    @FieldMetadata(field = -2973109751007797160L)
    private int telNetworkType;
    /**
     * Type of the active network from ConnectivityManager, or -1 when no network is active.
     */
    @FieldMetadata(field = 5979710092603757703L)
    private int conNetworkType;
    /**
     * Bucket from 0 to 4 worked out from scan results; reset to 0 at the start of each update.
     */
    @FieldMetadata(field = -5926735492586366145L)
    private int wifiSignalStrength;
    @FieldMetadata(field = -7731399859283287500L)
    private int mobileSignalStrength;
    /**
     * Latest level read from SignalStrength by the phone state listener; left unchanged when
     * reading it fails.
     */
    @FieldMetadata(field = 6606234514405475633L)
    private int mobileSignalLevel;
    @FieldMetadata(field = 308275974148414641L)
    private Handler handler;
    @FieldMetadata(field = 4122143293722429988L)
    private PhoneStateListener phoneStateListener;
    /**
     * Notified only when non-null.
     */
    @FieldMetadata(field = -422370022683773325L)
    private OnConnectivityChangeListener listener;
    /**
     * Written only by updateConnectivityStatus: true when the active network is of Wi-Fi type,
     * false when there is no active network.
     */
    @FieldMetadata(field = -5628049877323412815L)
    private boolean isWifiConnected;

    static {
        RT.onClassInit(ConnectivityStatus.class, 2192345570081074144L, 2192345570081074144L);
    }

    public ConnectivityStatus() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-5475813341461087576L, null);
            }
            // Starts the mobile level at the top of the 0 to 4 range, so an update sent before any
            // signal callback reports 4.
            mobileSignalLevel = 4;
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -5475813341461087576L, null);
            }
            throw e;
        }
    }
    
    public void onConnectivityChange() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(401898359769085575L, this);
            }
            // Refreshing first makes isWifiConnected current before it is compared with the saved
            // value; it also sends a "/connectivity_update" message on every call, whether or not
            // anything changed.
            updateConnectivityStatus();
            // The saved-value check runs before the null test, so the stored flag is updated even
            // when no listener is set.
            if (isWifiConnectionChange(context, isWifiConnected) && listener != null) {
                listener.onWifiConnectivityChanged(isWifiConnected);
            }
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 401898359769085575L, this);
            }
            throw e;
        }
    }
    
    @MethodMetadata(method = -5576168754801694215L)
    private static boolean isWifiConnectionChange(Context c, boolean isWifiConnected) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-325151514936342396L, null, c, new Boolean(isWifiConnected));
            }
            // The previous Wi-Fi state is kept in the private "Connection" preferences under
            // "IsWifiConnected", default false, so it lasts across process restarts. With nothing
            // stored, a first call with true stores true and returns true, while a first call with
            // false writes nothing and returns false.
            SharedPreferences p = c.getSharedPreferences("Connection", Context.MODE_PRIVATE);
            boolean prevIsWifiConnected = p.getBoolean("IsWifiConnected", false);
            if (prevIsWifiConnected != isWifiConnected) {
                SharedPreferences.Editor editor = p.edit();
                editor.putBoolean("IsWifiConnected", isWifiConnected);
                // commit writes synchronously, so the next call already sees the new value.
                editor.commit();
                return true;
            }
            return false;
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -325151514936342396L, null, c, new Boolean(isWifiConnected));
            }
            throw e;
        }
    }
    
    @Override
    public void init(Context c, Connection connection) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(6043782651034042560L, this, c, connection);
            }

            ConnectivityReceiver.init(c);
            this.context = c;
            // context and handler must be set before any "/connectivity_query" message, since that
            // path posts to handler and the update reads context.
            handler = new Handler(Looper.getMainLooper());
            // Creating and registering the telephony listener inside a posted runnable makes both
            // run on the main thread rather than the caller's; mobileSignalLevel keeps its
            // starting value until the first successful callback.
            handler.post(new Runnable() {
                @OnEnterToggle
                private static boolean $ON_ENTER_TOGGLE;
                @OnThrowToggle
                private static boolean $ON_THROW_TOGGLE;

                static {
                    // Each anonymous class has its own toggles and registers with RT, passing the
                    // same first long as the enclosing class's static block plus a second value of
                    // its own.
                    RT.onClassInit(MethodHandles.lookup().lookupClass(), 2192345570081074144L,
                            2666526512584999505L);
                }
                
                @Override
                @MethodMetadata(method = -949044815973397024L)
                public void run() {
                    try {
                        if ($ON_ENTER_TOGGLE) {
                            RT.onEnter(-2187045776035478748L, this);
                        }
                        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        
                        phoneStateListener = new PhoneStateListener() {
                            @OnEnterToggle
                            private static boolean $ON_ENTER_TOGGLE;
                            @OnThrowToggle
                            private static boolean $ON_THROW_TOGGLE;

                            static {
                                RT.onClassInit(MethodHandles.lookup().lookupClass(), 2192345570081074144L,
                                        -2757632108068919840L);
                            }
                            
                            @Override
                            @MethodMetadata(method = 494235011955523160L)
                            public void onSignalStrengthsChanged (SignalStrength signalStrength) {
                                try {
                                    if ($ON_ENTER_TOGGLE) {
                                        RT.onEnter(-6024350799529345245L, this, signalStrength);
                                    }
                                    super.onSignalStrengthsChanged(signalStrength);
                                    // getLevel is looked up reflectively as it is not available on all API levels
                                    try {
                                        // Lookup, access and invoke failures all land in the empty
                                        // catch below and skip the assignment, so
                                        // mobileSignalLevel keeps its previous value.
                                        Method method = signalStrength.getClass().getDeclaredMethod("getLevel");
                                        method.setAccessible(true);
                                        mobileSignalLevel = (Integer)method.invoke(signalStrength);
                                    } 
                                    catch(Exception e)  {
                                    }
                                } catch (Throwable e) {
                                    if ($ON_THROW_TOGGLE) {
                                        RT.onThrow(e, -6024350799529345245L, this, signalStrength);
                                    }
                                    throw e;
                                }
                            }
                        };
                        // LISTEN_SIGNAL_STRENGTHS limits the callbacks to
                        // onSignalStrengthsChanged.
                        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                    } catch (Throwable e) {
                        if ($ON_THROW_TOGGLE) {
                            RT.onThrow(e, -2187045776035478748L, this);
                        }
                        throw e;
                    }
                }
            });
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 6043782651034042560L, this, c, connection);
            }
            throw e;
        }
    }

    @Override
    public void onConnected() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(3949789438741612597L, this);
            }
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 3949789438741612597L, this);
            }
            throw e;
        }
    }

    @Override
    public void onMessageReceived(String address, String path,
            Connection.MessageInputStream in) throws Exception {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-100825886587200255L, this, address, path, in);
            }
            // Only "/connectivity_query" is handled. The update is posted to the main-thread
            // handler rather than run here, so it runs after this method returns. handler is null
            // until init has run.
            switch (path) {
            case "/connectivity_query":
                handler.post(new Runnable() {
                    @OnEnterToggle
                    private static boolean $ON_ENTER_TOGGLE;
                    @OnThrowToggle
                    private static boolean $ON_THROW_TOGGLE;

                    static {
                        RT.onClassInit(MethodHandles.lookup().lookupClass(), 2192345570081074144L,
                                2666576663305541624L);
                    }
                    
                    @Override
                    @MethodMetadata(method = -629825362655823708L)
                    public void run() {
                        try {
                            if ($ON_ENTER_TOGGLE) {
                                RT.onEnter(-5865635280624964455L, this);
                            }
                            updateConnectivityStatus();
                        } catch (Throwable e) {
                            if ($ON_THROW_TOGGLE) {
                                RT.onThrow(e, -5865635280624964455L, this);
                            }
                            throw e;
                        }
                    }
                });
                break;
            }
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -100825886587200255L, this, address, path, in);
            }
            throw e;
        }
    }

    @Override
    public void onChannelOpened(String address, String path,
            Connection.ChannelInputStream in, Connection.ChannelOutputStream out) throws Exception {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(848865111073020748L, this, address, path, in, out);
            }
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 848865111073020748L, this, address, path, in, out);
            }
            throw e;
        }
    }
    
    @MethodMetadata(method = 205039969225424960L)
    private void updateConnectivityStatus() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-446524277255274265L, this);
            }

            // This catch swallows any Exception from the system services, the calculation or
            // Connection.send, so a failure skips the remaining steps, including the send, without
            // notice; only non-Exception throwables reach the outer handler.
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
                isWifiConnected = 
                        activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
                
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                conNetworkType = networkInfo != null ? 
                        cm.getActiveNetworkInfo().getType() : -1;
                TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                telNetworkType = telManager.getNetworkType();
                
                // Reset before the scan, so a disabled Wi-Fi radio, no matching BSSID or a scan
                // failure reports 0.
                wifiSignalStrength = 0;
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager.getConnectionInfo() != null && 
                        wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                    try {
                        List<ScanResult> scanResults = wifiManager.getScanResults();
                        // Every scan result whose BSSID matches the connected one is scored, and
                        // the last match wins; a failure inside the loop keeps whatever value was
                        // set before it.
                        for (ScanResult s : scanResults) {
                            if (s.BSSID.equals(wifiManager.getConnectionInfo().getBSSID())) {
                                // calculateSignalLevel gets the connection RSSI and uses the scan
                                // result's level as the number of buckets.
                                int level = wifiManager.calculateSignalLevel(wifiManager
                                        .getConnectionInfo().getRssi(), s.level);
                                // The level becomes a percentage of s.level, is cut into 25-point
                                // bands and is clamped to 0..4; an s.level of 0 gives 0, which
                                // avoids dividing by zero. For example, level 3 with s.level 4
                                // gives 300 / 4 = 75, and 75 / 25 = 3.
                                wifiSignalStrength = Math.max(0, Math.min(4,
                                        (s.level == 0 ? 0 : level * 100 / s.level) / 25));
                            }
                        }
                    }
                    catch(Exception e) {
                    }
                }
                
                // Clamping keeps the mobile bucket in 0..4 whatever getLevel returned; a level of
                // 7 would be sent as 4.
                mobileSignalStrength = Math.max(0, Math.min(4, mobileSignalLevel));
          
                // The fields are read when fillData runs, not captured at this point.
                Connection.send(context, "/connectivity_update", 
                        new Connection.MessageDataProvider() {
                            @OnEnterToggle
                            private static boolean $ON_ENTER_TOGGLE;
                            @OnThrowToggle
                            private static boolean $ON_THROW_TOGGLE;

                            static {
                                RT.onClassInit(MethodHandles.lookup().lookupClass(), 2192345570081074144L,
                                        2666626814030147037L);
                            }
                            
                            @Override
                            @MethodMetadata(method = -1827735900728076288L)
                            public void fillData(Connection.MessageOutputStream out) throws IOException {
                                try {
                                    if ($ON_ENTER_TOGGLE) {
                                        RT.onEnter(-2519426116996318509L, this, out);
                                    }
                                    // The receiver must read four ints and one boolean in exactly
                                    // this order: network type, telephony type, Wi-Fi bucket,
                                    // mobile bucket, Wi-Fi flag.
                                    out.writeInt(conNetworkType);
                                    out.writeInt(telNetworkType);
                                    out.writeInt(wifiSignalStrength);
                                    out.writeInt(mobileSignalStrength);
                                    out.writeBoolean(isWifiConnected);
                                } catch (Throwable e) {
                                    if ($ON_THROW_TOGGLE) {
                                        RT.onThrow(e, -2519426116996318509L, this, out);
                                    }
                                    throw e;
                                }
                            }
                });
            }
            catch(Exception e) {
            }
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -446524277255274265L, this);
            }
            throw e;
        }
    }
}
