/*
 * Tests the other-app events. The app and a sibling package are given the same signature, and the
 * app's installer is set to a store name. Starting the runtime must then record the sibling's
 * install and a market_click that names the installer. Replace broadcasts for the sibling
 * afterwards must add neither an uninstall nor another install. The helper counts events by name
 * among those whose JSON mentions the sibling package.
 */
package com.jalnetra.backbone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OtherAppTest {

    @Test
    public void siblingInstallAndUnknownInstallerAreRecordedButAnUpdateIsNot() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Both packages get this one signature, which is what links the sibling to the app.
        Signature signature = new Signature("0102030405");
        ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
        // The internal mutable PackageInfo is edited so that the signature is seen by any later
        // reads of the app's package info.
        packageManager.getInternalMutablePackageInfo(application.getPackageName()).signatures = new Signature[]{signature};
        application.getPackageManager().setInstallerPackageName(application.getPackageName(), "com.example.store");
        PackageInfo sibling = new PackageInfo();
        sibling.packageName = "com.jalnetra.sibling";
        sibling.signatures = new Signature[]{signature};
        packageManager.installPackage(sibling);

        // The runtime starts only after the package state is set up, so it sees the sibling and
        // the installer at start.
        RuntimeEvents.start(application);

        boolean marketClick = false;
        // The |= keeps the flag true once any event matches.
        for (JSONObject event : RuntimeEvents.recorded(application)) {
            marketClick |= event.getString("eventName").equals("market_click")
                    && event.toString().contains("com.example.store");
        }
        // The count is kept to compare with the total after the update broadcasts.
        int installs = recorded(application, "other_app_install");
        assertTrue(installs > 0);
        assertTrue(marketClick);

        // An update sends both broadcasts with EXTRA_REPLACING.
        for (String action : new String[]{Intent.ACTION_PACKAGE_REMOVED, Intent.ACTION_PACKAGE_ADDED}) {
            // EXTRA_REPLACING set to true marks both broadcasts as part of an update rather than a
            // real removal and install.
            application.sendBroadcast(new Intent(action, Uri.parse("package:com.jalnetra.sibling")).putExtra(Intent.EXTRA_REPLACING, true));
        }
        // Broadcasts are delivered on the main looper, so it is run until idle before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, recorded(application, "other_app_uninstall"));
        assertEquals(installs, recorded(application, "other_app_install"));
    }

    /**
     * The event counts only if its name matches and the sibling's package name appears anywhere in
     * its JSON. For example, three other_app_install events with one mentioning the sibling give
     * 1.
     */
    private static int recorded(Application application, String eventName) throws Exception {
        int count = 0;
        for (JSONObject event : RuntimeEvents.recorded(application)) {
            if (event.getString("eventName").equals(eventName) && event.toString().contains("com.jalnetra.sibling")) {
                count++;
            }
        }
        return count;
    }
}
