/*
 * Reports how the app was reached from a store: impression and click times from the Play install
 * referrer, or a bare click for other installers. onApplicationCreate checks the installer
 * package, in the main process only. For Play installs it connects an InstallReferrerClient, and
 * when the answer arrives it derives impression and click times from the referrer timestamps and
 * the install time before calling HookController. When the referrer library is absent or the
 * feature is unsupported, onUnknownMarketClick is used instead.
 */
package com.jalnetra.backbone.runtime.integrations;

import android.app.Application;
import android.os.DeadObjectException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.jalnetra.backbone.api.Api;
import com.jalnetra.backbone.api.objects.Market;
import com.jalnetra.backbone.api.objects.MarketReferrer;
import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.hooks.HookController;
import com.jalnetra.backbone.runtime.util.RuntimeLog;

@SuppressWarnings({ "all", "warnings" })
public class InstallReferrer {
    public static void onApplicationCreate() {
        if (Api.isMainProcess()) {
            try {
                final Application application = RT.getApplication();

                // Installs from any other installer, or with no installer recorded, take the
                // fallback path and never query the referrer service.
                if(!"com.android.vending".equals(application.getPackageManager().getInstallerPackageName(application.getPackageName()))){
                    onUnknownMarketClick();
                } else {

                    // The referrer answer arrives later, in the listener's callback.
                    final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(application).build();
                    referrerClient.startConnection(new InstallReferrerStateListener() {
                        @Override
                        public void onInstallReferrerSetupFinished(int responseCode) {
                            switch (responseCode) {
                                case InstallReferrerClient.InstallReferrerResponse.OK:
                                    try {
                                        ReferrerDetails response = referrerClient.getInstallReferrer();
                                        String url = response.getInstallReferrer();
                                        // The referrer timestamps are in seconds and are converted
                                        // to milliseconds so they can be compared with
                                        // Api.getInstallTime.
                                        long t0 = response.getReferrerClickTimestampSeconds() * 1000L; // click
                                        long t1 = response.getInstallBeginTimestampSeconds() * 1000L; // install
                                        referrerClient.endConnection();

                                        long installTime = Api.getInstallTime();

                                        // A timestamp counts only when it is set (non-zero) and
                                        // earlier than the install time.
                                        boolean t0InstallSet = t0 != 0 && t0 < installTime;
                                        boolean t1InstallSet = t1 != 0 && t1 < installTime;

                                        long marketImpressionTime;
                                        long marketClickTime;

                                        // Keeps the impression before the click. When both are
                                        // valid, the impression is t0 and the click is t1, or t0 +
                                        // 1 if t1 is not later: t0 = 1000, t1 = 5000 gives 1000
                                        // and 5000, while t0 = t1 = 5000 gives 5000 and 5001. With
                                        // one valid time, the other event is placed 1 ms away;
                                        // with none, the events fall at install time minus 2 and
                                        // minus 1.
                                        if (t0InstallSet && t1InstallSet) {
                                            marketImpressionTime = t0;
                                            marketClickTime = t1 > t0 ? t1 : t0 + 1;
                                        } else if (t0InstallSet) {
                                            marketImpressionTime = t0;
                                            marketClickTime = t0 + 1;
                                        } else if (t1InstallSet) {
                                            marketImpressionTime = t1 - 1;
                                            marketClickTime = t1;
                                        } else {
                                            marketImpressionTime = installTime - 2;
                                            marketClickTime = installTime - 1;
                                        }

                                        Market t0Market = new Market("com.android.vending");
                                        // The referrer url goes only with the impression; the
                                        // click carries just the market.
                                        MarketReferrer t0Referrer = new MarketReferrer(t0Market, url);
                                        HookController.onMarketImpression(marketImpressionTime, t0Referrer);
                                        HookController.onMarketClick(marketClickTime, t0Referrer.getMarket());
                                    } catch(DeadObjectException e){
                                        RuntimeLog.d("InstallReferrer","Dead object",e);
                                    } catch (Throwable t) {
                                        RuntimeLog.wtf("Runtime Error", t);
                                    }

                                    break;
                                // Devices without the referrer feature are reported like installs
                                // from an unknown market; other codes, such as
                                // SERVICE_UNAVAILABLE, report nothing.
                                case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                                    try {
                                        onUnknownMarketClick();
                                    } catch (Throwable t){
                                        RuntimeLog.wtf("Runtime Error", t);
                                    }
                                    break;
                            }
                            // Every answer ends the connection, also one that gave no details.
                            referrerClient.endConnection();
                        }

                        @Override
                        public void onInstallReferrerServiceDisconnected() {}
                    });
                }

            } catch (NoClassDefFoundError e){
                RuntimeLog.d("InstallReferrer","Class not found",e);
                onUnknownMarketClick();
            } catch (Throwable t) {
                RuntimeLog.wtf("Runtime Error", t);
            }
        }
    }

    // Reports a click at install time minus 1 ms, with a Market named after the installer package;
    // that name can be null when no installer is recorded.
    private static void onUnknownMarketClick(){
        HookController.onMarketClick(Api.getInstallTime() - 1, new Market(RT.getApplication().getPackageManager().getInstallerPackageName(RT.getApplication().getPackageName())));
    }
}
