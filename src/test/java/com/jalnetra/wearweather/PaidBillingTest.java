/*
 * Maps the billing bind intent to a local IInAppBillingService that reports one owned in-app
 * purchase, then launches PhoneActivity. It waits for the license state to become full and
 * single-full and for the toolbar subtitle to read "Full version". It then checks that no
 * "Upgrade" text is on screen.
 */
package com.jalnetra.wearweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.android.vending.billing.IInAppBillingService;
import com.jalnetra.wearlibrary.phone.features.LicenseState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaidBillingTest extends PhoneAppTestBase {

    /**
     * A billing service, among the tests alone, that knows the user owns the full version.
     */
    private static class PaidBillingService extends IInAppBillingService.Stub {
        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            // Details and buy intents get empty bundles. The test relies only on getPurchases.
            return new Bundle();
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            return new Bundle();
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> purchases = new ArrayList<String>();
            // Only the "inapp" type lists the purchase. Any other type gets an empty list with the
            // same success code.
            if (type.equals("inapp")) {
                purchases.add("{\"productId\":\"full_unlock_key\",\"purchaseToken\":\"token\"}");
            }
            Bundle result = new Bundle();
            // Response code 0 with a purchase list whose one JSON entry names the product
            // "full_unlock_key".
            result.putInt("RESPONSE_CODE", 0);
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
            return result;
        }
    }

    @Test
    public void ownedFullVersionUnlocksTheApp() throws Exception {
        // The mapping is made before the activity is built, so the activity's billing bind reaches
        // this service.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), new PaidBillingService());
        PhoneActivity activity = Robolectric.buildActivity(PhoneActivity.class).setup().get();

        // Polled because the purchase check finishes after the activity has started.
        assertTrue(waitFor(() -> LicenseState.isFullVersion(application)));
        assertTrue(LicenseState.isSingleFullVersion(application));
        assertTrue(waitFor(() -> "Full version".equals(((Toolbar) activity.findViewById(R.id.appToolbar)).getSubtitle())));
        List<String> texts = texts(activity);
        assertTrue(!texts.contains("Upgrade"));
    }
}
