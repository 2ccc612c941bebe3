/*
 * Every billing call runs on WsClient's single background thread, which binds the Play Store
 * service when needed and waits for it before each call. Results for the caller, toasts, the buy
 * screen and licence updates are posted to the main thread through mainHandler. A purchase starts
 * with startPurchaseProcessAsync, and the activity hands the Play Store's answer to
 * onInAppPurchaseResult. That method logs the conversion with the prices that getSkuDetails
 * cached, then re-reads ownership. Ownership is also read once at construction. Subclasses supply
 * the other packages to consult, the licence update, conversion logging and the change notice.
 */
package com.jalnetra.googleapis.inappbilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.googleapis.R;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * In-app billing with the Play Store's billing service (version 3): product prices, the purchase
 * flow and the purchases the user owns, which it keeps in inapp.json and subs.json for the
 * vendor's other apps (InAppBillingInformationProvider). It grants the licence only for what the
 * user owns: a purchase of this app, or a flat bundle bought in one of the vendor's apps.
 */
public abstract class GooglePlayInAppBillingService {
    private static final String TAG = "InAppBilling";
    /**
     * Passed as the API version to every call to the billing service.
     */
    private static final int API_VERSION = 3;
    /**
     * A SKU counts as a flat bundle when it starts with this prefix, whether it was bought here or
     * in another of the vendor's apps.
     */
    private static final String FLAT_BUNDLE = "app_bundle_flat";

    private final Context context;
    private final WsClient client = new WsClient();
    /**
     * Posts to the main thread, where callbacks to the caller, toasts, the buy screen and licence
     * updates run.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Android delivers these callbacks on the main thread; they set service and release the worker
     * that waits on bound.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IInAppBillingService.Stub.asInterface(binder);
            bound.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect the next call finds service null and binds again.
            service = null;
        }
    };
    /**
     * Replaced by each bind and counted down once the service connects or binding is refused;
     * volatile because the main thread counts it down while the worker waits.
     */
    private volatile CountDownLatch bound;
    /**
     * Maps productId to its details JSON. It is filled by getSkuDetails on the worker and read in
     * onInAppPurchaseResult, so every access holds its lock.
     */
    private final Map<String, JSONObject> skuDetails = new HashMap<String, JSONObject>();
    private volatile IInAppBillingService service;
    /**
     * Screen name of the last purchase started, logged with its result; a later start overwrites
     * it.
     */
    private String purchaseScreenName;

    public enum ResponseCode {
        RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR, RESULT_ITEM_ALREADY_OWNED, RESULT_ITEM_NOT_OWNED;

        /**
         * The billing service's response codes are the ordinals; anything else is an error.
         */
        static ResponseCode valueOf(int code) {
            // For example 7 gives RESULT_ITEM_ALREADY_OWNED, while 9 or -1 gives RESULT_ERROR.
            return code >= 0 && code < values().length ? values()[code] : RESULT_ERROR;
        }
    }

    public interface GetSkuDetailsCallback {
        void onSkuDetails(Map<String, String> pricesBySku);
    }

    /**
     * Runs the calls to the billing service one after another, off the main thread.
     */
    class WsClient {
        /**
         * A single thread, so calls run in order and a bind never overlaps another call.
         */
        private final ExecutorService executor = Executors.newSingleThreadExecutor(
                new WsClientThreadFactory(this, GooglePlayInAppBillingService.this));

        /**
         * Runs the call once the service is bound; without it, the call learns that billing is
         * unavailable.
         */
        void post(final BillingCall call) {
            executor.execute(() -> {
                try {
                    // Only this worker calls bind, so two binds never run at once.
                    if (service == null) {
                        bind();
                    }
                    // Waits at most 10 seconds. A refused bind counts down at once and leaves
                    // service null, so a timeout and a refusal both report billing as unavailable.
                    if (!bound.await(10, TimeUnit.SECONDS) || service == null) {
                        onFailure(ResponseCode.RESULT_BILLING_UNAVAILABLE);
                        return;
                    }
                    call.run(service);
                } catch (Exception e) {
                    // A failing call is only logged, and the caller's callback is not called.
                    Log.e(TAG, "Billing call failed", e);
                }
            });
        }
    }

    interface BillingCall {
        void run(IInAppBillingService service) throws Exception;
    }

    public GooglePlayInAppBillingService(Context context) {
        // Keeps the application context, so the instance holds on to no activity.
        this.context = context.getApplicationContext();
        // Reads ownership once at start, without notifying the user.
        checkAlreadyPurchasedAsync(false, false);
    }

    /**
     * Binds the Play Store's billing service; a call without it binds again.
     */
    private void bind() {
        // A fresh latch for each bind, so the wait cannot pass on a latch that an earlier
        // connection counted down.
        bound = new CountDownLatch(1);
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            // bindService refused: counting down lets the worker stop waiting at once and find
            // service null.
            bound.countDown();
        }
    }

    /**
     * Packages whose exposed purchases ownsFlatBundle reads; this app's own package is skipped.
     */
    protected abstract java.util.Set<String> getInAppPurchaseExposingPackageNames();

    /**
     * Called on the main thread with true and with whether a flat bundle is owned.
     */
    protected abstract void updateLicenseState(Context context, boolean purchaseWasMadeOrShown, boolean hasPurchased);

    /**
     * Called from onInAppPurchaseResult with the price in currency units, or 0 when it is unknown.
     */
    protected abstract void logConversion(Context context, String category, String action, String label, String sku,
            String currency, double value, String screenName, String placement, long auctionPrice);

    /**
     * Called on the worker thread when the user is to be notified and the purchase read found
     * something.
     */
    protected abstract void onInAppPurchasesChanged();

    public void getSkuDetails(final Collection<String> skus, final GetSkuDetailsCallback callback) {
        client.post(billing -> {
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
            // Only in-app products are queried, not subscriptions.
            Bundle result = billing.getSkuDetails(API_VERSION, context.getPackageName(), "inapp", query);
            RT.on_getSkuDetails(result, context, API_VERSION, context.getPackageName(), "inapp", query);
            final Map<String, String> prices = new HashMap<String, String>();
            List<String> details = result.getStringArrayList("DETAILS_LIST");
            // A failed query has no DETAILS_LIST, and the callback then gets an empty map.
            for (String detail : details == null ? new ArrayList<String>() : details) {
                JSONObject json = new JSONObject(detail);
                synchronized (skuDetails) {
                    // Cached for the price and currency logged when a purchase completes.
                    skuDetails.put(json.getString("productId"), json);
                }
                // The formatted price string; optString gives "" when it is absent.
                prices.put(json.getString("productId"), json.optString("price"));
            }
            // Delivered on the main thread.
            mainHandler.post(() -> callback.onSkuDetails(prices));
        });
    }

    public void startPurchaseProcessAsync(final Activity activity, final int requestCode, final String sku,
            boolean subscription, String screenName) {
        final String type = subscription ? "subs" : "inapp";
        purchaseScreenName = screenName;
        client.post(billing -> {
            // The last argument is an empty developer payload.
            Bundle result = billing.getBuyIntent(API_VERSION, context.getPackageName(), sku, type, "");
            RT.on_getBuyIntent(result, context, API_VERSION, context.getPackageName(), sku, type, "");
            ResponseCode code = ResponseCode.valueOf(result.getInt("RESPONSE_CODE"));
            // Any code but RESULT_OK goes to onFailure, and no buy screen opens.
            if (code != ResponseCode.RESULT_OK) {
                onFailure(code);
                return;
            }
            final PendingIntent buyIntent = result.getParcelable("BUY_INTENT");
            // Started on the main thread because it uses the activity; the answer returns to the
            // activity under requestCode.
            mainHandler.post(() -> {
                try {
                    activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                    RT.on_startIntentSenderForResult(activity, buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                } catch (Exception e) {
                    Log.e(TAG, "Could not start the purchase", e);
                }
            });
        });
    }

    /**
     * The Play Store's answer to the purchase flow.
     */
    public void onInAppPurchaseResult(Intent data) {
        // No data means the user backed out. A missing RESPONSE_CODE reads as 0, RESULT_OK, so the
        // purchase data then decides.
        ResponseCode code = data == null ? ResponseCode.RESULT_USER_CANCELED : ResponseCode.valueOf(data.getIntExtra("RESPONSE_CODE", 0));
        if (code != ResponseCode.RESULT_OK || data.getStringExtra("INAPP_PURCHASE_DATA") == null) {
            onFailure(code);
            return;
        }
        try {
            String sku = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA")).getString("productId");
            JSONObject details;
            synchronized (skuDetails) {
                details = skuDetails.get(sku);
            }
            // price_amount_micros divided by a million: 1990000 becomes 1.99. Without cached
            // details the currency is null and the value is 0.
            logConversion(context, "Purchase", "Completed", sku, sku,
                    details == null ? null : details.optString("price_currency_code"),
                    details == null ? 0 : details.optLong("price_amount_micros") / 1000000.0, purchaseScreenName, "shop", 0);
        } catch (Exception e) {
            // A parse failure is only logged, and ownership is still re-read below.
            Log.e(TAG, "Unreadable purchase", e);
        }
        // Re-reads ownership and notifies the user.
        checkAlreadyPurchasedAsync(true, true);
    }

    /**
     * Reads the purchases the user owns, here and in the vendor's other apps, keeps this app's in
     * inapp.json and subs.json and grants the licence for them.
     */
    public void checkAlreadyPurchasedAsync(boolean clearCache, final boolean notifyUser) {
        client.post(billing -> {
            List<String> owned = new ArrayList<String>();
            for (String type : new String[]{"inapp", "subs"}) {
                Bundle result = billing.getPurchases(API_VERSION, context.getPackageName(), type, null);
                List<String> purchases = result.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                purchases = purchases == null ? new ArrayList<String>() : purchases;
                // Each type's list overwrites its file (inapp.json, subs.json) with an empty array
                // when nothing is owned, so a reader sees the current state.
                try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), type + ".json"))) {
                    // The array holds each purchase as its raw JSON string, the form that
                    // ownsFlatBundle parses when it reads another app's file.
                    out.write(new JSONArray(purchases).toString().getBytes(StandardCharsets.UTF_8));
                }
                for (String purchase : purchases) {
                    owned.add(new JSONObject(purchase).getString("productId"));
                }
            }
            boolean flatBundle = false;
            for (String sku : owned) {
                // Any owned SKU starting with the prefix makes this true.
                flatBundle |= sku.startsWith(FLAT_BUNDLE);
            }
            for (String packageName : getInAppPurchaseExposingPackageNames()) {
                // This app's own purchases were counted above.
                if (!packageName.equals(context.getPackageName())) {
                    flatBundle |= ownsFlatBundle(packageName);
                }
            }
            // With nothing owned, nothing happens: this method grants the licence but never
            // revokes it.
            if (!owned.isEmpty() || flatBundle) {
                final boolean bundle = flatBundle;
                // updateLicenseState runs later on the main thread, while onInAppPurchasesChanged
                // runs at once on the worker.
                mainHandler.post(() -> updateLicenseState(context, true, bundle));
                if (notifyUser) {
                    onInAppPurchasesChanged();
                }
            }
        });
    }

    /**
     * Whether the purchases that another of the vendor's apps exposes hold a flat bundle.
     */
    private boolean ownsFlatBundle(String packageName) {
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse("content://" + packageName + ".iab/inapp.json"))) {
            JSONArray purchases = new JSONArray(IOUtils.toString(in, StandardCharsets.UTF_8));
            for (int i = 0; i < purchases.length(); i++) {
                // Each element is a string holding one purchase's JSON, as written by
                // checkAlreadyPurchasedAsync.
                if (new JSONObject(purchases.getString(i)).getString("productId").startsWith(FLAT_BUNDLE)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // the app is not installed or exposes nothing
        }
        // Also reached when the file holds no flat bundle.
        return false;
    }

    private void onFailure(ResponseCode code) {
        // Sorts the response code into the cases below.
        switch (GooglePlayInAppBillingService$8.$SwitchMap$com$jalnetra$googleapis$inappbilling$GooglePlayInAppBillingService$ResponseCode[code.ordinal()]) {
            case 2:
                // Nothing is shown for this case.
                break;
            case 3:
            case 4:
                // The toast is posted to the main thread because this can run on the worker.
                mainHandler.post(() -> Toast.makeText(context, R.string.billing_unavailable, Toast.LENGTH_LONG).show());
                break;
            case 7:
                // Re-reads purchases and notifies the user.
                checkAlreadyPurchasedAsync(false, true);
                break;
            default:
                // Every other code is only logged.
                Log.w(TAG, "Billing answered " + code);
        }
    }
}
