/*
 * Reports other apps on the device to HookController and keeps ProcessState in step with them, in
 * the main process only. At application start it reads every installed package with its
 * signatures, reports each other app as installed with its installer and whether it shares a
 * signing certificate with this app, and reports as uninstalled any stored package that is gone.
 * It then saves the installed set and the same-signature set and registers two receivers that
 * report later installs and removals and update the stored list, which is what lets the next start
 * detect removals made while nothing was listening.
 */
package com.jalnetra.backbone.runtime.integrations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.jalnetra.backbone.api.Api;
import com.jalnetra.backbone.api.objects.AppInfo;
import com.jalnetra.backbone.api.objects.Market;
import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.hooks.HookController;
import com.jalnetra.backbone.runtime.state.ProcessState;
import com.jalnetra.backbone.runtime.util.RuntimeLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PackageManagerIntegration {
  public static void onApplicationCreate() {
    // Other processes of the same app return here, so the scan, the reports and the receivers
    // happen once per app start rather than once per process.
    if (!Api.isMainProcess()) {
      return;
    }
    try {
      PackageManager packageManager = RT.getApplication().getPackageManager();
      List<PackageInfo> packages;
      // GET_SIGNATURES fills PackageInfo.signatures, which haveSameSignature reads for every
      // package.
      packages = packageManager.getInstalledPackages(PackageManager.GET_SIGNATURES);
      PackageInfo myPackageInfo = null;
      for (PackageInfo packageInfo : packages) {
        if (packageInfo.packageName.equals(RT.getApplication().getPackageName())) {
          myPackageInfo = packageInfo;
        }
      }
      Set<String> appsWithMySignature = new HashSet<String>();
      Set<String> installedApps = new HashSet<String>();
      for (PackageInfo packageInfo : packages) {
        // This app's own package is left out of the stored list, the reports and the signature
        // set.
        if (!packageInfo.packageName.equals(RT.getApplication().getPackageName())) {
          final long installTime = packageInfo.firstInstallTime;
          installedApps.add(packageInfo.packageName);
          final Market installedFrom =
              new Market(packageManager.getInstallerPackageName(packageInfo.packageName));
          boolean sameSignature = haveSameSignature(myPackageInfo, packageInfo);
          if (sameSignature) {
            appsWithMySignature.add(packageInfo.packageName);
          }
          // Every other installed app is reported on each start, not only new ones, with
          // firstInstallTime as its time.
          HookController.onOtherAppInstalled(installTime,
              new AppInfo(installedFrom, packageInfo.packageName, sameSignature));
        }
      }
      // Apps known from the stored state but no longer installed were removed in the meantime
      for (String installedApp : ProcessState.getInstalledApps()) {
        // The stored list still holds the previous run's apps, so anything in it that is missing
        // now was removed while no receiver was registered.
        if (!installedApps.contains(installedApp)) {
          onUninstall(installedApp);
        }
      }
      // The signature set is only added to, so a removed app keeps its entry and onUninstall can
      // still report its signature; the installed list is replaced, and only after the loop above
      // has read the old one.
      ProcessState.addAppsWithMySignature(appsWithMySignature);
      ProcessState.setInstalledApps(installedApps);
      {
        IntentFilter intentFilter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
        // Package broadcasts carry a package: URI, and a filter without a data scheme does not
        // match intents that have data.
        intentFilter.addDataScheme("package");
        RT.getApplication().registerReceiver(new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
            try {
              // An update sends the removed and the added broadcast with EXTRA_REPLACING: the app
              // stays installed, so neither counts.
              if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                return;
              }
              // For a URI such as package:com.example.app the scheme-specific part is the package
              // name.
              final String encodedSchemeSpecificPart = intent.getData().getEncodedSchemeSpecificPart();
              // If onInstall throws, for example because the package is already gone again, the
              // catch also skips adding it to the stored list.
              onInstall(encodedSchemeSpecificPart);
              ProcessState.addInstalledApp(encodedSchemeSpecificPart);
            } catch (Throwable fallback) {
              RuntimeLog.wtf("PackageManagerIntegration", fallback);
            }
          }
        }, intentFilter);
      }
      {
        IntentFilter intentFilter = new IntentFilter("android.intent.action.PACKAGE_REMOVED");
        intentFilter.addDataScheme("package");
        RT.getApplication().registerReceiver(new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
            try {
              if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                return;
              }
              final String encodedSchemeSpecificPart = intent.getData().getEncodedSchemeSpecificPart();
              // The app is reported before it leaves the stored list; its signature flag comes
              // from the separate signature set, which is not touched here.
              onUninstall(encodedSchemeSpecificPart);
              ProcessState.removeInstalledApp(encodedSchemeSpecificPart);
            } catch (Throwable fallback) {
              RuntimeLog.wtf("PackageManagerIntegration", fallback);
            }
          }
        }, intentFilter);
      }
    } catch (Throwable fallback) {
      // A failure anywhere in the scan also skips registering both receivers.
      RuntimeLog.wtf("PackageManagerIntegration", fallback);
    }
  }
  /**
   * The package is gone, so no installer can be looked up; the Market is built from null and the
   * signature flag comes from the set stored while the app was installed.
   */
  private static void onUninstall(String encodedPackageName) {

    HookController.onOtherAppUninstalled(
        new AppInfo(new Market(null), encodedPackageName, ProcessState.isAppWithMySignature(encodedPackageName)));
  }
  /**
   * Queries both the new package and this app afresh, since a receiver has no scan result to
   * reuse; NameNotFoundException goes to the receiver's catch.
   */
  private static void onInstall(String encodedPackageName)
      throws PackageManager.NameNotFoundException {
    PackageManager packageManager = RT.getApplication().getPackageManager();
    PackageInfo packageInfo = packageManager.getPackageInfo(encodedPackageName,
        PackageManager.GET_SIGNATURES);
    PackageInfo myPackageInfo
        = packageManager.getPackageInfo(RT.getApplication().getPackageName(), PackageManager.GET_SIGNATURES);
    final long installTime = packageInfo.firstInstallTime;
    final Market installedFrom =
        new Market(packageManager.getInstallerPackageName(encodedPackageName));
    boolean sameSignature = haveSameSignature(myPackageInfo, packageInfo);
    // Stored now so that a later removal can still report the shared signature.
    if (sameSignature) ProcessState.addAppsWithMySignature(Collections.singleton(encodedPackageName));
    HookController.onOtherAppInstalled(installTime,
        new AppInfo(installedFrom, packageInfo.packageName, sameSignature));
  }

  /**
   * True as soon as any signature of this app equals any signature of the other; for example [A]
   * against [B, A] matches on the second comparison, while [A] against [B] returns false.
   */
  private static boolean haveSameSignature(PackageInfo myPackageInfo, PackageInfo packageInfo) {
    for (Signature mySignature : myPackageInfo.signatures) {
      for (Signature signature : packageInfo.signatures) {
        if (mySignature.equals(signature)) return true;
      }
    }
    return false;
  }
}
