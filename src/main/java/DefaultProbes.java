import android.os.Build;

import com.jalnetra.backbone.api.Api;
import com.jalnetra.backbone.api.objects.UserActionWindow;
import com.jalnetra.backbone.api.runtime.RuntimeApi;

import java.util.Locale;

/**
 * Registers every default event. Each definition sits in its own try block, so a Throwable from
 * one goes to RuntimeApi.onDefineEventError and the remaining definitions still run.
 */
class DefaultProbes {
    // define proben
    void define () {
        // session_start wird bei jedem Sessionstart mit diesen Parametern ausgelöst
        try {
            Api.defineEvent("session_start").asEachSessionStartWithParameters(new String[]{
                "build_app_id",
                "build_variant",
                "build_version_code",
                "probes_time"
            });
        } catch (Throwable ex) {
            // Errors are reported rather than rethrown, so a failing definition never stops
            // define().
            RuntimeApi.onDefineEventError(ex);
        }
        // session_end wird bei jedem Sessionende ausgelöst
        try {
            Api.defineEvent("session_end").asEachSessionEnd();
        } catch (Throwable ex) {
            RuntimeApi.onDefineEventError(ex);
        }
        // opt_in wird bei jeder Änderung des Opt-ins ausgelöst
        try {
            Api.defineEvent("opt_in").asEachOccurrenceOf().onOptInChange((value -> {
                return Api.event(value);
            }));
        } catch (Throwable ex) {
            RuntimeApi.onDefineEventError(ex);
        }
        // market_impression wird bei jeder Market-Impression ausgelöst
        try {
            Api.defineEvent("market_impression").asEachOccurrenceOf().onMarketImpression((value) -> {
                // Built with Api.property rather than Api.event, as are install, app_version,
                // device_info and user_info. The six getter results go into parameters as
                // returned.
                return Api.property(value)
                    .setParameter("source", value.getSource())
                    .setParameter("medium", value.getMedium())
                    .setParameter("term", value.getTerm())
                    .setParameter("campaign", value.getCampaign())
                    .setParameter("url", value.getUrl())
                    .setParameter("market", value.getMarket());

            });
        } catch (Throwable ex) {
            RuntimeApi.onDefineEventError(ex);
        }
        // market_click wird bei jedem Market-Klick ausgelöst
        try {
            Api.defineEvent("market_click").asEachOccurrenceOf().onMarketClick((value) -> {
                // Clicks, launches, touches, inputs, notification actions and purchases are all
                // marked user active, with a UI scene taken from the value; impressions and window
                // events are not.
                return Api.event(value).setUIScene(value).setIsUserActive(true);
            });
        } catch (Throwable ex) {
            RuntimeApi.onDefineEventError(ex);
        }
        // install wird bei der Installation der App ausgelöst
        try {
            Api.defineEvent("install").asEachOccurrenceOf().onInstall((installReferrer) -> {
                return Api.property(installReferrer).setIsInstall(true);
            });
        } catch (Throwable ex) {
            RuntimeApi.onDefineEventError(ex);
        }
        // update wird bei einem Update der App ausgelöst
        try {
            Api.defineEvent("update").asEachOccurrenceOf().onUpdate(() -> {
                return Api.event();
            });
        } catch (Throwable ex) {
            RuntimeApi.onDefineEventError(ex);
        }
        // app_version wird einmal pro App-Version beim Erzeugen der Application ausgelöst
        try {
            Api.defineEvent("app_version").asFirstOccurrencePerAppVersionOf().onApplicationCreate((application) -> {
                // The label joins name and version with one space, so name "Notes" and version
                // "2.1" give "Notes 2.1". Being per app version, this occurrence counts again
                // after each version change.
                return Api.property(Api.getAppName() + " " + Api.getAppVersionName())
                    .setParameter("app_name", Api.getAppName())
                    .setParameter("version_name", Api.getAppVersionName())
                    .setParameter("version_code", Api.getAppVersionCode())
                    .setParameter("is_update", Api.hasBeenUpdated());
            });
        } catch (Throwable ex) {
            RuntimeApi.onDefineEventError(ex);
        }
        // device_info wird einmal beim ersten Start ausgelöst und sammelt Informationen über das Device
        try {
            Api.defineEvent("device_info").asFirstOccurrenceOf().onApplicationCreate((application) -> {
                // The label is Build.MODEL alone; the other device details travel as parameters.
                return Api.property(Build.MODEL)
                    .setParameter("device", Build.DEVICE)
                    .setParameter("manufacturer", Build.MANUFACTURER)
                    .setParameter("sdk", Build.VERSION.SDK_INT)
                    .setParameter("android", Build.VERSION.RELEASE)
                    .setParameter("display", Api.getDisplayMetricsText())
                    .setParameter("features", Api.getDeviceFeaturesText())
                    .setParameter("is_watch", Api.isWatchDevice())
                    .setParameter("memory", Api.getDeviceTotalMemory());
            });
        } catch (Throwable ex) {
            RuntimeApi.onDefineEventError(ex);
        }
        // user_info wird einmal beim ersten Start ausgelöst und erfasst Sprache und Land
        try {
            Api.defineEvent("user_info").asFirstOccurrenceOf().onApplicationCreate((application) -> {
                // The label is display language, a slash, then display country, e.g.
                // "English/United States" for Locale.US under an English default. The "locale"
                // parameter carries the country name, not a locale tag.
                return Api.property(Locale.getDefault().getDisplayLanguage() + "/" + Locale.getDefault().getDisplayCountry())
                    .setParameter("locale", Locale.getDefault().getDisplayCountry())
                    .setParameter("language", Locale.getDefault().getDisplayLanguage());
            });
        } catch (Throwable ex) {
            RuntimeApi.onDefineEventError(ex);
        }
        // first_run wird einmal beim ersten Start ausgelöst, sofern die App nicht aktualisiert wurde
        try {
            Api.defineEvent("first_run").asFirstOccurrenceOf().onApplicationCreate((application) -> {
                // On an updated install null is returned instead of an event, so first_run only
                // ever describes fresh installs.
                return Api.hasBeenUpdated() ? null : Api.event();
            });
        } catch (Throwable ex) {
            RuntimeApi.onDefineEventError(ex);
        }
        // activity_start wird bei jedem Start einer Activity ausgelöst
        try {
            Api.defineEvent("activity_start").asEachOccurrenceOf().onActivityStart((value) -> {
                return Api.event(value);
            });
        } catch (Throwable ex) {
            RuntimeApi.onDefineEventError(ex);
        }
        // activity_stop wird bei jedem Stopp einer Activity ausgelöst
        try {
            Api.defineEvent("activity_stop").asEachOccurrenceOf().onActivityStop((value) -> {
                return Api.event(value);
            });
        } catch (Throwable ex) {
            RuntimeApi.onDefineEventError(ex);
        }
        // window_shown wird bei jedem angezeigten Fenster ausgelöst; Activity und Dialog zählen als Screen-View
        try {
            Api.defineEvent("window_shown").asEachOccurrenceOf().onWindowShown((value) -> {
                // Only activity and dialog windows set the screen-view flag; every other type still
                // yields a window_shown event, with the flag false.
                return Api.event(value).setIsScreenView(value.getType()==UserActionWindow.ACTIVITY_TYPE || value.getType()==UserActionWindow.DIALOG_TYPE);
            });
        } catch (Throwable ex) {
            RuntimeApi.onDefineEventError(ex);
        }
        // window_hidden wird bei jedem ausgeblendeten Fenster ausgelöst
        try {
            Api.defineEvent("window_hidden").asEachOccurrenceOf().onWindowHidden((value) -> {
                return Api.event(value);
            });
        } catch (Throwable ex) {
            RuntimeApi.onDefineEventError(ex);
        }
        // launch_action wird bei jedem Launch ausgelöst
        try {
            Api.defineEvent("launch_action").asEachOccurrenceOf().onLaunch((value) -> {
                return Api.event(value).setUIScene(value).setIsUserActive(true).setParameter("activity", value.getActivity());
            });
        } catch (Throwable ex) {
            RuntimeApi.onDefineEventError(ex);
        }
        // touch_action wird bei jeder Touch-Aktion ausgelöst
        try {
            Api.defineEvent("touch_action").asEachOccurrenceOf().onTouch((value) -> {
                return Api.event(value).setUIScene(value).setIsUserActive(true).
                    setParameter("view", value.getWidget()).
                    setParameter("view_id", value.getViewIdText()).
                    setParameter("activity", value.getActivity()).
                    setParameter("window", value.getWindow());
            });
        } catch (Throwable ex) {
            RuntimeApi.onDefineEventError(ex);
        }
        // input_action wird bei jeder Eingabe ausgelöst
        try {
            Api.defineEvent("input_action").asEachOccurrenceOf().onInput((value) -> {
                return Api.event(value).setUIScene(value).setIsUserActive(true).
                    setParameter("activity", value.getActivity()).
                    setParameter("window", value.getWindow());
            });
        } catch (Throwable ex) {
            RuntimeApi.onDefineEventError(ex);
        }
        // notification_shown wird bei allen gezeigten Notifications ausgelöst
        try {
            Api.defineEvent("notification_shown").asEachOccurrenceOf().onNotificationShown((value) -> {
                return Api.event(value).setParameter("notification", value);
            });
        } catch (Throwable ex) {
            RuntimeApi.onDefineEventError(ex);
        }
        // notification_action wird bei Aktionen auf Notifications ausgelöst
        try {
            Api.defineEvent("notification_action").asEachOccurrenceOf().onNotificationAction((value) -> {
                return Api.event(value).setUIScene(value).setIsUserActive(true).
                    setParameter("notification", value.getNotification()).
                    setParameter("activity", value.getActivity());
            });
        } catch (Throwable ex) {
            RuntimeApi.onDefineEventError(ex);
        }
        // in_app_product_impression wird bei den verfügbaren In-App-Produkten ausgelöst
        try {
            Api.defineEvent("in_app_product_impression").asEachOccurrenceOf().onInAppProductImpression((value) -> {
                return Api.event(value)
                    .setParameter("is_subscription", value.isSubscription())
                    .setParameter("currency_code", value.getCurrencyCode())
                    .setParameter("market", value.getMarket());
            });
        } catch (Throwable ex) {
            RuntimeApi.onDefineEventError(ex);
        }
        // in_app_product_purchase wird bei den Käufen von In-App-Produkten ausgelöst
        try {
            Api.defineEvent("in_app_product_purchase").asEachOccurrenceOf().onInAppProductPurchase((value) -> {
                // setOutcome takes the price in micros, so 990000 means 0.99 of the given currency
                // code. setIsProperty(true, true) is also used for other_app_install.
                return Api.event(value).setUIScene(value).setIsUserActive(true).setIsProperty(true, true).setOutcome(value.getPriceInMicros(), value.getCurrencyCode()).
                    setParameter("is_subscription", value.isSubscription()).
                    setParameter("currency_code", value.getCurrencyCode()).
                    setParameter("market", value.getMarket());
            });
        } catch (Throwable ex) {
            RuntimeApi.onDefineEventError(ex);
        }
        // other_app_impression wird für jede Impression einer anderen App ausgelöst
        try {
            Api.defineEvent("other_app_impression").asEachOccurrenceOf().onOtherAppImpression((value) -> {
                return Api.event(value).setParameter("market", value.getMarket());
            });
        } catch (Throwable ex) {
            RuntimeApi.onDefineEventError(ex);
        }
        // other_app_install wird nur für installierte Apps mit demselben Signaturzertifikat ausgelöst
        try {
            Api.defineEvent("other_app_install").asEachOccurrenceOf().onOtherAppInstall((value) -> {
                // The signature check runs before anything else; for an app without the same
                // signature no event is built and null is returned.
                if (!value.hasMySignature()) return null;
                return Api.event(value).setIsProperty(true, true).setOutcome(true).setParameter("market", value.getMarket());
            });
        } catch (Throwable ex) {
            RuntimeApi.onDefineEventError(ex);
        }
        // other_app_uninstall wird nur für deinstallierte Apps mit demselben Signaturzertifikat ausgelöst
        try {
            Api.defineEvent("other_app_uninstall").asEachOccurrenceOf().onOtherAppUninstall((value) -> {
                // Same signature rule as other_app_install, so installs and uninstalls are
                // reported for the same set of apps.
                if (!value.hasMySignature()) return null;
                return Api.event(value);
            });
        } catch (Throwable ex) {
            RuntimeApi.onDefineEventError(ex);
        }
        // crash wird bei einem Crash ausgelöst
        try {
            Api.defineEvent("crash").asEachOccurrenceOf().onCrash((thread, ex) -> {
                // Built from Api.event() without a value. The exception goes through setCrash, and
                // the process name and crashing thread are attached as parameters.
                return Api.event().setCrash(ex, true).
                    setParameter("process", Api.getProcessName()).
                    setParameter("thread", thread);
            });
        } catch (Throwable ex) {
            RuntimeApi.onDefineEventError(ex);
        }
    }
}
