/*
 * Reports in-app purchases and buy-screen impressions from the Play billing service to
 * HookController, pricing them from product details seen earlier. onApplicationCreate binds the
 * billing service in the main process. Once it connects, and on each reload, a single-thread
 * executor queries owned "inapp" items and then "subs" items, and passes each purchase through
 * processPurchase. The on_ methods receive the results of billing and activity calls made
 * elsewhere: on_getSkuDetails fills the static details cache, on_getBuyIntent remembers the latest
 * buy IntentSender so on_startIntentSenderForResult can report an impression, and onActivityResult
 * reports a purchase just completed. The bound service and the cache are static state shared by
 * these paths.
 */
package com.jalnetra.backbone.runtime.integrations;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.jalnetra.backbone.api.Api;
import com.jalnetra.backbone.api.objects.InAppProduct;
import com.jalnetra.backbone.api.objects.Market;
import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.hooks.HookController;
import com.jalnetra.backbone.runtime.util.RuntimeLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "all", "warnings" })
public class InAppBilling {

    // Product details keyed by product id, filled by addSkuDetails and read by getInAppProduct; a
    // later entry for the same id replaces the earlier one.
    private static Map<String, SkuDetails> skuDetails = new HashMap<>();

    // Created only in the main process; while it is null, startGettingPurchases does nothing.
    private static ThreadPoolExecutor executor;

    // Set on connect and cleared on disconnect, both under inAppBillingServiceLock; null makes
    // purchase queries return early.
    private static IInAppBillingService inAppBillingService;
    private static Object inAppBillingServiceLock = new Object();
    private static ServiceConnection serviceConnection;

    public static void onApplicationCreate() {
        if (Api.isMainProcess()) {
            try {
                // One thread with an unbounded queue, so purchase queries run one after another in
                // the order they were queued.
                executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

                serviceConnection=new ServiceConnection(){
                    public void onServiceDisconnected(ComponentName name){
                        synchronized(inAppBillingServiceLock){
                            inAppBillingService=null;
                        }
                    }
                    // Each connection, including one made again after the service restarts, queues
                    // a fresh query of owned items.
                    public void onServiceConnected(ComponentName name,IBinder service){
                        synchronized(inAppBillingServiceLock){
                            try {
                                inAppBillingService = IInAppBillingService.Stub.asInterface(service);
                            } catch (Throwable t) {
                                RuntimeLog.d("InAppBilling","Failed to initialize");
                            }
                        }
                        startGettingPurchases();
                    }
                };

                // The Play Store billing bind action, pinned to the com.android.vending package so
                // that only that app's service can answer the bind.
                Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                serviceIntent.setPackage("com.android.vending");
                // Flag 1 is Context.BIND_AUTO_CREATE, so the service is started if it is not
                // running; the results arrive in serviceConnection.
                RT.getApplication().bindService(serviceIntent,serviceConnection,1);
            } catch (Throwable t) {
                RuntimeLog.d("InAppBilling","Failed to initialize");
            }
        }
    }

    // Queues another query of owned items; it does nothing until onApplicationCreate has created
    // the executor.
    public static void reload(){
        startGettingPurchases();
    }

    // The code treats each constant's ordinal as the integer code the billing service returns, so
    // the order of these constants matters.
    private static enum ResponseCode {
        RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE, RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR, RESULT_ERROR, RESULT_ITEM_ALREADY_OWNED,
        RESULT_ITEM_NOT_OWNED;

        /**
         * Maps a raw code to a constant by ordinal, with out-of-range values falling back to
         * RESULT_ERROR; for example, 7 gives RESULT_ITEM_ALREADY_OWNED, while 12 or -1 give
         * RESULT_ERROR.
         */
        private static ResponseCode valueOf(int index) {
            ResponseCode[] values = values();
            if (index < 0 || index >= values.length) {
                return RESULT_ERROR;
            } else {
                return values[index];
            }
        }
    }

    // Queues one task that reads owned one-time products and then subscriptions, in that order,
    // and reports each purchase it finds.
    private static void startGettingPurchases(){
        try {
            if(executor!=null){
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        getPurchases("inapp");
                        getPurchases("subs");
                    }
                    private void getPurchases(String type){
                        try {
                            // With no service bound yet, or after a disconnect, this type is
                            // skipped.
                            synchronized (inAppBillingServiceLock){
                                if(inAppBillingService==null){
                                    return;
                                }
                            }

                            // Passes API version 3, this app's package and a null continuation
                            // token, which asks the service for the first page of owned items.
                            Bundle ownedItems = inAppBillingService.getPurchases(3, RT.getApplication().getPackageName(), type, null);
                            // The subscription flag is passed on so that a product without cached
                            // details is still labelled by its type.
                            getPurchases(ownedItems, "subs".equals(type));
                        } catch (DeadObjectException e){
                            RuntimeLog.d("InAppBilling","Dead object",e);
                        } catch (Exception e) {
                            RuntimeLog.wtf("InAppBilling", e);
                        }
                    }
                    private void getPurchases(Bundle response, boolean subs){

                        // Any code other than OK means nothing is reported for this type.
                        final ResponseCode responseCode = ResponseCode.valueOf(response.getInt("RESPONSE_CODE"));
                        if (responseCode == ResponseCode.RESULT_OK) {
                            // When checkFakeVerifies returns true, none of the purchases in this
                            // response are reported.
                            if(checkFakeVerifies()){
                                return;
                            }
                            // The two lists are read in parallel: entry i of the signature list
                            // belongs to entry i of the purchase data list.
                            ArrayList<String> purchaseDataList = response.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                            ArrayList<String> signatureList = response.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                            for (int i = 0; i < purchaseDataList.size(); ++i) {
                                processPurchase(purchaseDataList.get(i),signatureList.get(i),subs);
                            }
                        }
                    }
                });
            }
        } catch (Throwable t){
            RuntimeLog.wtf("InAppBilling", t);
        }
    }
    // Synchronized on the class because it is reached both from the executor thread and from
    // onActivityResult. A purchase whose JSON fails to parse is dropped, and the reported price
    // comes from the cache only when the purchase is less than a day old (see getInAppProduct).
    private static synchronized void processPurchase(String purchaseData,String dataSignature,boolean subs){

        final Purchase purchase = getPurchase(purchaseData);
        if (purchase != null) {
            InAppProduct product = getInAppProduct(purchase.purchaseTime, purchase.productId, subs);
            HookController.onInAppProductPurchase(purchase.purchaseTime, product);
        }
    }

    // Receives the result of a getSkuDetails call and caches its product details; only __result is
    // used.
    public static void on_getSkuDetails(Bundle __result, Object app, int version, String packageName, String skuType, Bundle skusBundle) {
        addSkuDetails(__result);
    }

    // Remembers the buy IntentSender and product id of the most recent successful buy-intent
    // request; each OK result overwrites the previous pair, and a non-OK result leaves the old
    // pair in place.
    public static void on_getBuyIntent(Bundle __result,Object app,int version, String packageName, String sku, String type, String extraData) {
        final ResponseCode responseCode = ResponseCode.valueOf(__result.getInt("RESPONSE_CODE"));
        if (responseCode == ResponseCode.RESULT_OK) {

            buyIntent = ((PendingIntent) __result.getParcelable("BUY_INTENT")).getIntentSender();
            buyIntentProductId = sku;
        }
    }

    // Overload without an options Bundle; calls are handled only when the caller is an Activity.
    public static void on_startIntentSenderForResult(Object activityObj, IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) {
        if (activityObj instanceof Activity) {
            onStartIntentSender((Activity) activityObj, intent, requestCode);
        }
    }

    // Same as the overload above, for calls that pass an options Bundle.
    public static void on_startIntentSenderForResult(Object activityObj, IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) {
        if (activityObj instanceof Activity) {
            onStartIntentSender((Activity) activityObj, intent, requestCode);
        }
    }

    // Compared with equals in onStartIntentSender to recognise the launch of a buy screen.
    private static IntentSender buyIntent;
    private static String buyIntentProductId;

    // Handles a purchase result only when all three billing extras are present and the code is 0
    // (RESULT_OK), and always reports the purchase as a one-time product. For example, a result
    // with RESPONSE_CODE 1 is only logged as RESULT_USER_CANCELED.
    public static void onActivityResult(Object activityObj, int requestCode, int resultCode, Intent data) {
        if (activityObj instanceof Activity) {
            if (data!=null && data.hasExtra("RESPONSE_CODE") && data.hasExtra("INAPP_PURCHASE_DATA") && data.hasExtra("INAPP_DATA_SIGNATURE")) {
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                RuntimeLog.d("InAppBilling", "onActivityResult "+ResponseCode.valueOf(responseCode));
                if (responseCode == 0) {
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                    if (!checkFakeVerifies()) {
                        processPurchase(purchaseData, dataSignature, false);
                    }
                }
            }
        }
    }

    // Reports an impression only when the launched sender equals the last one from
    // on_getBuyIntent; it passes the current time, so cached price details apply.
    private static void onStartIntentSender(Activity activity, IntentSender intent, int requestCode){
        // fire event
        if(intent!=null && intent.equals(buyIntent)){
            InAppProduct product = getInAppProduct(System.currentTimeMillis(), buyIntentProductId, false);
            HookController.onInAppProductImpression(product);
        }
    }

    // Returns null for null input, or when any of purchaseState, productId, packageName,
    // purchaseTime or purchaseToken is missing or has the wrong type.
    private static Purchase getPurchase(String purchaseData) {

        if (purchaseData == null) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(purchaseData);
            // The value is discarded; reading it only makes a purchase without an integer
            // purchaseState fail to parse.
            json.getInt("purchaseState");
            String productId = json.getString("productId");
            String packageName = json.getString("packageName");
            long purchaseTime = json.getLong("purchaseTime");
            // orderId becomes an empty string when absent, while developerPayload becomes null.
            String orderId = json.optString("orderId");
            String purchaseToken = json.getString("purchaseToken");
            String developerPayload = json.optString("developerPayload", null);

            return new Purchase(orderId, packageName, productId, purchaseTime, developerPayload,purchaseToken);
        } catch (JSONException e) {

            return null;
        }
    }

    // Cached details are used only when they exist and time is later than now minus 86,400,000 ms
    // (one day); type and price then come from the cache. Otherwise the price is 0, the currency
    // is null and the subscription flag comes from the caller. For example, a purchase made 30
    // hours ago is reported with price 0 even when its details are cached.
    private static InAppProduct getInAppProduct(long time,String productId, boolean subs) {
        SkuDetails skuDetails1 = skuDetails.get(productId);

        if(skuDetails1!=null && time>System.currentTimeMillis()-1000*60*60*24){
            return new InAppProduct(new Market("com.android.vending"),productId,"subs".equals(skuDetails1.type),skuDetails1.priceInMicros,skuDetails1.currencyCode);
        } else {
            return new InAppProduct(new Market("com.android.vending"),productId,subs,0,null);
        }
    }

    // Caches each DETAILS_LIST entry of an OK response, and each entry needs all seven fields. A
    // JSON error stops the loop but keeps the entries parsed before it, and a missing list adds
    // nothing.
    private static void addSkuDetails(Bundle response) {
        try {
            ResponseCode responseCode = ResponseCode.valueOf(response.getInt("RESPONSE_CODE"));
            if (responseCode == ResponseCode.RESULT_OK) {
                ArrayList<String> responseList
                        = response.getStringArrayList("DETAILS_LIST");

                if (responseList != null) {
                    for (String thisResponse : responseList) {

                        JSONObject object = new JSONObject(thisResponse);
                        String type = object.getString("type");
                        String productId = object.getString("productId");
                        String title = object.getString("title");
                        String description = object.getString("description");
                        String price = object.getString("price");
                        long priceInMicros = object.getLong("price_amount_micros");
                        String currencyCode = object.getString("price_currency_code");
                        skuDetails.put(productId, new SkuDetails(type, productId, title, description, price, priceInMicros, currencyCode));
                    }
                }
            }
        } catch (JSONException e) {

        }
    }

    // Fields parsed from one purchase JSON; only productId and purchaseTime are read afterwards.
    private static class Purchase {

        public Purchase(String orderId, String packageName, String productId, long purchaseTime, String developerPayload, String purchaseToken) {
            this.orderId = orderId;
            this.packageName = packageName;
            this.productId = productId;
            this.purchaseTime = purchaseTime;
            this.developerPayload = developerPayload;
            this.purchaseToken = purchaseToken;
        }

        public String orderId;
        public String packageName;
        public String productId;
        public long purchaseTime;
        public String developerPayload;
        public String purchaseToken;
    }

    // One product's details from DETAILS_LIST; priceInMicros is the price times 1,000,000, so 0.99
    // is stored as 990000.
    private static class SkuDetails {
        public final String type;
        public final String id;
        public final String title;
        public final String description;
        public final String price;
        public final long priceInMicros;
        public final String currencyCode;

        public SkuDetails(String type, String id, String title, String description, String price, long priceInMicros, String currencyCode) {
            this.type = type;
            this.id = id;
            this.title = title;
            this.description = description;
            this.price = price;
            this.priceInMicros = priceInMicros;
            this.currencyCode = currencyCode;
        }
    }

    // Verifies a fixed message against a fixed signature, using the public key of the first
    // certificate this app is signed with, and returns the result. Any exception, such as a
    // failure to read the package or its certificate, gives false. A true result makes both
    // purchase paths skip reporting.
    private static boolean checkFakeVerifies(){
        try {

            Signature signature;
            byte[] sig;

            PackageManager pm = RT.getApplication().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(RT.getApplication().getPackageName(), PackageManager.GET_SIGNATURES);

            byte[] signatureBytes = packageInfo.signatures[0].toByteArray();
            InputStream is=new ByteArrayInputStream(signatureBytes);
            PublicKey publicKey = ((X509Certificate) CertificateFactory.getInstance("X509").generateCertificate(is)).getPublicKey();

            signature= Signature.getInstance("SHA1withRSA");
            signature.initVerify(publicKey);
            signature.update("xxx".getBytes());
            sig=Base64.decode("xxx", Base64.DEFAULT);
            return signature.verify(sig);
        } catch (Throwable t){
            RuntimeLog.wtf("Verify check error",t);
            return false;
        }
    }
}
