package com.jalnetra.backbone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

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
    public void siblingInstallAndUnknownInstallerAreRecorded() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Signature signature = new Signature("0102030405");
        ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
        packageManager.getInternalMutablePackageInfo(application.getPackageName()).signatures = new Signature[]{signature};
        application.getPackageManager().setInstallerPackageName(application.getPackageName(), "com.example.store");
        PackageInfo sibling = new PackageInfo();
        sibling.packageName = "com.jalnetra.sibling";
        sibling.signatures = new Signature[]{signature};
        packageManager.installPackage(sibling);

        RuntimeEvents.start(application);

        boolean otherAppInstall = false;
        boolean marketClick = false;
        for (JSONObject event : RuntimeEvents.recorded(application)) {
            otherAppInstall |= event.getString("eventName").equals("other_app_install")
                    && event.toString().contains("com.jalnetra.sibling");
            marketClick |= event.getString("eventName").equals("market_click")
                    && event.toString().contains("com.example.store");
        }
        assertTrue(otherAppInstall);
        assertTrue(marketClick);
    }
}
