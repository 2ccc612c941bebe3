/*
 * Runs an app's in-app shop and its timed discount offers. A subclass supplies license state,
 * analytics and the shop popup. This base class decides which product ids are on sale and when
 * offer notifications fire. The constructor publishes the instance in a static slot and runs init
 * at once, which records the first start time in the private preferences file "FirstStartTime" and
 * then, depending on how long ago that was, stores and schedules one offer; that file holds the
 * first start, second offer and Christmas offer timestamps that every sale check compares with the
 * clock. Billing calls work only after initGooglePlayInAppBillingService has created the service,
 * and most concrete methods report entry and thrown exceptions to RT when the matching static
 * toggle is set.
 */
package com.jalnetra.marketing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jalnetra.backbone.runtime.FieldMetadata;
import com.jalnetra.backbone.runtime.MethodMetadata;
import com.jalnetra.backbone.runtime.OnEnterToggle;
import com.jalnetra.backbone.runtime.OnThrowToggle;
import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.UserClass;
import com.jalnetra.googleapis.R;
import com.jalnetra.googleapis.inappbilling.GooglePlayInAppBillingService;

import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;

@UserClass
public abstract class InAppShop {

    /**
     * When true, each guarded method passes its id, receiver and arguments to RT.onEnter before
     * running its body.
     */
    private static @OnEnterToggle boolean $ON_ENTER_TOGGLE;
    /**
     * When true, catch blocks hand the throwable, method id, receiver and arguments to RT.onThrow
     * and then rethrow the same throwable unchanged.
     */
    private static @OnThrowToggle boolean $ON_THROW_TOGGLE;

    /**
     * Set in the constructor, so getInstance returns null before any subclass object exists, and
     * each new construction replaces the previous one.
     */
    private static @FieldMetadata(field = -3101711015753951835L) InAppShop instance;

    protected final @FieldMetadata(field = -2563255965964142079L) Context context;
    /**
     * Passed to every scheduled offer notification as its tap action.
     */
    private final @FieldMetadata(field = 1917890027923581611L) PendingIntent showShopIntent;
    /**
     * Resource ids that the notification helpers forward to InAppShopNotification.schedule as the
     * app name and icon.
     */
    private final @FieldMetadata(field = 467464106438162400L) int appName;
    private final @FieldMetadata(field = 459464336885954260L) int appIcon;
    /**
     * Null until initGooglePlayInAppBillingService runs; the public billing entry points check for
     * null and skip their call in that case.
     */
    private @FieldMetadata(field = -2188848624213519065L) GooglePlayInAppBillingService googlePlayInAppBillingService;

    static {
        // Registers the class with RT when it is loaded, before any instance or static call.
        RT.onClassInit(InAppShop.class, 5850377590237092260L, 5850377590237092260L);
    }

    public static InAppShop getInstance() {
        try {
            if($ON_ENTER_TOGGLE) RT.onEnter(-1005109670120119679l, null);
            return instance;
        } catch (Throwable t) {
            if($ON_THROW_TOGGLE) RT.onThrow(t, -1005109670120119679l, null);
            throw t;
        }
    }

    /**
     * Fields are assigned before init because init reads context and the notification helpers read
     * appIcon, appName and showShopIntent. init also calls the abstract isFullVersion and
     * postNotifications, so subclass overrides run before the subclass constructor body and must
     * not depend on fields it sets. The billing service is not created here.
     */
    public InAppShop(Context context, int appIcon, int appName, PendingIntent showShopIntent) {
        try {
            if($ON_ENTER_TOGGLE) RT.onEnter(60073651040243533l, null, new Object[] {context, new Integer(appIcon), new Integer(appName), showShopIntent});
            // Published before init, so getInstance already returns this object while init is
            // still running.
            instance = this;
            this.context = context;
            this.showShopIntent = showShopIntent;
            this.appName = appName;
            this.appIcon = appIcon;
            init();
        } catch (Throwable t) {
            if($ON_THROW_TOGGLE) RT.onThrow(t, 60073651040243533l, null, new Object[] {context, new Integer(appIcon), new Integer(appName), showShopIntent});
            throw t;
        }
    }

    // Fill this to track conversions in your analytics
    protected abstract void logConversion(String category, String action, String label, String sku, String currency, double value, String screenName, String placement, long auctionPrice);
    protected abstract boolean isFullVersion();
    /**
     * Backs isSingleFullVersion, which is one of the conditions that make isFlatBundleSale true.
     */
    protected abstract boolean isFullVersionNoBundle();
    protected abstract boolean isFlatBundle();
    /**
     * Invoked from the billing callback, which passes its hasPurchased flag as this argument.
     */
    protected abstract void updateLicenseState(boolean automatic);
    // Whether offer notifications may be scheduled
    protected abstract boolean postNotifications();

    /**
     * Picks at most one offer per start-up, in priority order: the Christmas offer while
     * isFlatBundleXmasSale holds, else the first-hour offer during the first day, else the second
     * offer once the first week is over. Between day one and day seven nothing is scheduled here;
     * showShop covers that period. Example with first start T: a launch at T+2 days takes no
     * branch, while a launch at T+8 days with no stored second offer stores now plus one hour and
     * schedules it.
     */
    private @MethodMetadata(method = -1436455905071671627L) void init() {
        try {
            if($ON_ENTER_TOGGLE) RT.onEnter(-2105670824166910728l, this);
            // Must come first: every period check below reads the stored first start time, which
            // otherwise defaults to the current moment.
            initFirstInstallTime(context);
            if(isFlatBundleXmasSale()) {
                // -1 means no Christmas offer time is stored yet, so this offer is created and
                // notified once across all launches.
                if (getXmasOfferStartTime() == -1) {
                    initXmasOfferStartTime();
                    if (!isFullVersion()) {
                        // Reads the value back from preferences so the notification uses the
                        // stored start, now plus 3,600,000 ms.
                        scheduleXmasNotification(getXmasOfferStartTime());
                    }
                }
            } else if(isInFirstDayPeriod()) {
                // First start plus 3,600,000 ms, that is, one hour.
                long firstHour = getFirstHourTime();
                // Schedules only while that hour is still ahead. A relaunch at T+30 min schedules
                // again for T+1 h; one at T+2 h schedules nothing, although the first day is still
                // running.
                if(System.currentTimeMillis() < firstHour) {
                    if(!isFullVersion())
                        scheduleFirstOfferNotification(firstHour);
                }
            } else if(!isInFirstWeekPeriod()) {
				// Same once-only rule as the Christmas branch, keyed on SecondOfferTime.
				if (getSecondOfferStartTime() == -1) {
					initSecondOfferStartTime();
					if (!isFullVersion()) {
						scheduleSecondOfferNotification(getSecondOfferStartTime());
					}
				}
            }
        } catch (Throwable t) {
            if($ON_THROW_TOGGLE) RT.onThrow(t, -2105670824166910728l, this);
            throw t;
        }
    }

    /**
     * Creates the billing service and routes its callbacks back into this shop. Subclasses must
     * call it before purchase, SKU lookup and purchase checks have any effect, and calling it
     * again replaces the existing service.
     */
    protected @MethodMetadata(method = 5664134456474334640L) void initGooglePlayInAppBillingService() {
        try {
            if($ON_ENTER_TOGGLE) RT.onEnter(-2271646212091456893l, this);
            this.googlePlayInAppBillingService = new GooglePlayInAppBillingService(context) {
                @Override
                protected @MethodMetadata(method = 3311399398295019240L) Set<String> getInAppPurchaseExposingPackageNames() {
                    try {
                        if($ON_ENTER_TOGGLE) RT.onEnter(2227459979619326003l, this);
                        // Hands the billing service the full set of app ids from JalnetraWearApps.
                        return JalnetraWearApps.getAllAppIds();
                    } catch (Throwable t) {
                        if($ON_THROW_TOGGLE) RT.onThrow(t, 2227459979619326003l, this);
                        throw t;
                    }
                }

                @Override
                protected @MethodMetadata(method = 388432866371687172L) void updateLicenseState(Context licenseContext, boolean purchaseWasMadeOrShown, boolean hasPurchased) {
                    try {
                        if($ON_ENTER_TOGGLE) RT.onEnter(1377773491453659641l, this, new Object[] {licenseContext, new Boolean(purchaseWasMadeOrShown), new Boolean(hasPurchased)});
                        // Does nothing when no purchase was made or shown and none is held.
                        // Otherwise it passes hasPurchased to the shop's abstract
                        // updateLicenseState and clears the offer notification through
                        // InAppShopNotification.clear.
                        if(purchaseWasMadeOrShown || hasPurchased){
                            InAppShop.this.updateLicenseState(hasPurchased);
                            InAppShopNotification.clear(licenseContext);
                        }
                    } catch (Throwable t) {
                        if($ON_THROW_TOGGLE) RT.onThrow(t, 1377773491453659641l, this, new Object[] {licenseContext, new Boolean(purchaseWasMadeOrShown), new Boolean(hasPurchased)});
                        throw t;
                    }
                }

                @Override
                protected @MethodMetadata(method = -1190286607335007872L) void logConversion(Context logContext, String category, String action, String label, String sku, String currency, double value, String screenName, String placement, long auctionPrice) {
                    if($ON_ENTER_TOGGLE) RT.onEnter(3236453204447099751l, this, new Object[] {logContext, category, action, label, sku, currency, new Double(value), screenName, placement, new Long(auctionPrice)});
                    // logContext is dropped; the subclass hook gets every other value unchanged.
                    InAppShop.this.logConversion(category, action, label, sku, currency, value, screenName, placement, auctionPrice);
                }

                @Override
                protected @MethodMetadata(method = 186662947468829667L) void onInAppPurchasesChanged() {
                    try {
                        if($ON_ENTER_TOGGLE) RT.onEnter(5637626006663247408l, this);
                        // Broadcasts through the outer shop's context rather than the service's.
                        InAppPurchasesChangedReceiver.sendBroadcast(InAppShop.this.context);
                    } catch (Throwable t) {
                        if($ON_THROW_TOGGLE) RT.onThrow(t, 5637626006663247408l, this);
                        throw t;
                    }
                }
            };
        } catch (Throwable t) {
            if($ON_THROW_TOGGLE) RT.onThrow(t, -2271646212091456893l, this);
            throw t;
        }
    }

    /**
     * The three offer helpers share one title string and differ only in their text resource; each
     * routes through scheduleNotification.
     */
    private @MethodMetadata(method = 192239746704796784L) void scheduleFirstOfferNotification(long startAt) {
        try {
            if($ON_ENTER_TOGGLE) RT.onEnter(5881789983278568419l, this, new Long(startAt));
            scheduleNotification(startAt, R.string.fifty_percent_off_notification_message, R.string.fifty_percent_off_notification_text, appIcon, appName, showShopIntent);
        } catch (Throwable t) {
            if($ON_THROW_TOGGLE) RT.onThrow(t, 5881789983278568419l, this, new Long(startAt));
            throw t;
        }
    }
    private @MethodMetadata(method = -1158957005174490512L) void scheduleSecondOfferNotification(long startAt) {
        try {
            if($ON_ENTER_TOGGLE) RT.onEnter(6108142431674248315l, this, new Long(startAt));
            scheduleNotification(startAt, R.string.fifty_percent_off_notification_message, R.string.fifty_percent_off_second_notification_text, appIcon, appName, showShopIntent);
        } catch (Throwable t) {
            if($ON_THROW_TOGGLE) RT.onThrow(t, 6108142431674248315l, this, new Long(startAt));
            throw t;
        }
    }

    /**
     * Called only from init's Christmas branch, and only when no Christmas offer time was stored
     * before.
     */
    private @MethodMetadata(method = -2062509284482545085L) void scheduleXmasNotification(long startAt) {
        try {
            if($ON_ENTER_TOGGLE) RT.onEnter(-2586670262125732788l, this, new Long(startAt));
            scheduleNotification(startAt, R.string.fifty_percent_off_notification_message, R.string.xmas_offer_notification_text, appIcon, appName, showShopIntent);
        } catch (Throwable t) {
            if($ON_THROW_TOGGLE) RT.onThrow(t, -2586670262125732788l, this, new Long(startAt));
            throw t;
        }
    }

    /**
     * Single gate for all offers: when postNotifications returns false nothing is scheduled, yet
     * the offer timestamps are already stored, so the sale windows still open without a
     * notification.
     */
    private @MethodMetadata(method = 1551513895352762008L) void scheduleNotification(long startAt, int title, int text, int appIcon, int appName, PendingIntent showShopIntent) {
        if($ON_ENTER_TOGGLE) RT.onEnter(-3221024866948162653l, this, new Object[] {new Long(startAt), new Integer(title), new Integer(text), new Integer(appIcon), new Integer(appName), showShopIntent});
        if(postNotifications())
            InAppShopNotification.schedule(context, startAt, appIcon, title, appName, text, showShopIntent);
    }

    /**
     * Only results with request code 2343, the code that showGooglePlayShop starts purchases with,
     * are forwarded. resultCode is not checked, so the service receives data for every such
     * result, whatever its outcome.
     */
    public void onShopActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if($ON_ENTER_TOGGLE) RT.onEnter(1443240736138914531l, this, new Object[] {new Integer(requestCode), new Integer(resultCode), data});
            if(requestCode == 2343
                    && googlePlayInAppBillingService != null){
                googlePlayInAppBillingService.onInAppPurchaseResult(data);
            }
        } catch (Throwable t) {
            if($ON_THROW_TOGGLE) RT.onThrow(t, 1443240736138914531l, this, new Object[] {new Integer(requestCode), new Integer(resultCode), data});
            throw t;
        }
    }

    /**
     * Writes the first start time once; the contains check keeps the original value on later
     * launches. commit writes synchronously, so the period checks that follow in init see it.
     */
    private @MethodMetadata(method = -295820957218159420L) void initFirstInstallTime(Context context) {
        try {
            if($ON_ENTER_TOGGLE) RT.onEnter(-5314000682078165891l, this, context);
            SharedPreferences firstStart = context.getSharedPreferences("FirstStartTime", Context.MODE_PRIVATE);
            if (!firstStart.contains("FirstStartTime")) {
                firstStart.edit().putLong("FirstStartTime", System.currentTimeMillis()).commit();
            }
        } catch (Throwable t) {
            if($ON_THROW_TOGGLE) RT.onThrow(t, -5314000682078165891l, this, context);
            throw t;
        }
    }

    private @MethodMetadata(method = 3331660732419495848L) long getFirstStartTime() {
        try {
            if($ON_ENTER_TOGGLE) RT.onEnter(6045069923136753843l, this);
            SharedPreferences firstStart = context.getSharedPreferences("FirstStartTime", Context.MODE_PRIVATE);
            // Falls back to the current time when nothing is stored, which makes every period
            // check behave as if the app had just started.
            return firstStart.getLong("FirstStartTime", System.currentTimeMillis());
        } catch (Throwable t) {
            if($ON_THROW_TOGGLE) RT.onThrow(t, 6045069923136753843l, this);
            throw t;
        }
    }

    private @MethodMetadata(method = -1421127230758232400L) void initSecondOfferStartTime() {
        try {
            if($ON_ENTER_TOGGLE) RT.onEnter(-118207444366403535l, this);
            SharedPreferences firstStart = context.getSharedPreferences("FirstStartTime", Context.MODE_PRIVATE);
            // Stored at most once; later calls keep the earlier time even after that offer's
            // window has closed.
            if (!firstStart.contains("SecondOfferTime")) {
                // The offer begins one hour after it is first stored, at now + 3,600,000 ms.
                firstStart.edit().putLong("SecondOfferTime", System.currentTimeMillis() + 1000*60*60).commit();
            }
        } catch (Throwable t) {
            if($ON_THROW_TOGGLE) RT.onThrow(t, -118207444366403535l, this);
            throw t;
        }
    }

    private @MethodMetadata(method = 538551755013572460L) long getSecondOfferStartTime() {
        try {
            if($ON_ENTER_TOGGLE) RT.onEnter(-1848892142196335l, this);
            SharedPreferences firstStart = context.getSharedPreferences("FirstStartTime", Context.MODE_PRIVATE);
            // -1 marks an offer that was never stored; callers test for it before using the value.
            return firstStart.getLong("SecondOfferTime", -1);
        } catch (Throwable t) {
            if($ON_THROW_TOGGLE) RT.onThrow(t, -1848892142196335l, this);
            throw t;
        }
    }

    private @MethodMetadata(method = -147992283327759585L) void initXmasOfferStartTime() {
        try {
            if($ON_ENTER_TOGGLE) RT.onEnter(-8532352669581789228l, this);
            SharedPreferences firstStart = context.getSharedPreferences("FirstStartTime", Context.MODE_PRIVATE);
            // Same once-only rule as the second offer, under the XmasOfferTime key and also one
            // hour ahead.
            if (!firstStart.contains("XmasOfferTime")) {
                firstStart.edit().putLong("XmasOfferTime", System.currentTimeMillis() + 1000*60*60).commit();
            }
        } catch (Throwable t) {
            if($ON_THROW_TOGGLE) RT.onThrow(t, -8532352669581789228l, this);
            throw t;
        }
    }

    private @MethodMetadata(method = 9154018402664386621L) long getXmasOfferStartTime() {
        try {
            if($ON_ENTER_TOGGLE) RT.onEnter(2735408102165423300l, this);
            SharedPreferences firstStart = context.getSharedPreferences("FirstStartTime", Context.MODE_PRIVATE);
            return firstStart.getLong("XmasOfferTime", -1);
        } catch (Throwable t) {
            if($ON_THROW_TOGGLE) RT.onThrow(t, 2735408102165423300l, this);
            throw t;
        }
    }

    /**
     * The popup is skipped only when the user has both the full version and the flat bundle.
     * Opening the shop between the end of day one and the end of week one is what creates the
     * second offer in that period, because init skips it then. Example: with first start T,
     * opening the shop at T+3 days stores T+3 days+1 h as the offer start.
     */
    public void showShop(Activity activity, final String featureFromWhereOpened) {
        try {
            if($ON_ENTER_TOGGLE) RT.onEnter(-1103741087286390576l, this, activity, featureFromWhereOpened);
            if (!isFullVersion() || !isFlatBundle()) {
                showShopPopup(activity, featureFromWhereOpened);
                if(!isInFirstDayPeriod() && isInFirstWeekPeriod()){
                    if(getSecondOfferStartTime()==-1){
                        initSecondOfferStartTime();
                        if(!isFullVersion()){
                            scheduleSecondOfferNotification(getSecondOfferStartTime());
                        }
                    }
                }
            }
        } catch (Throwable t) {
            if($ON_THROW_TOGGLE) RT.onThrow(t, -1103741087286390576l, this, activity, featureFromWhereOpened);
            throw t;
        }
    }

    public void showGooglePlayShop(Activity activity, String screenName, String sku) {
        try {
            if($ON_ENTER_TOGGLE) RT.onEnter(-1612290478293553331l, this, activity, screenName, sku);
            // Does nothing without a billing service; request code 2343 is what lets
            // onShopActivityResult route the result back.
            if(googlePlayInAppBillingService != null)
                googlePlayInAppBillingService.startPurchaseProcessAsync(activity, 2343, sku, false, screenName);
        } catch (Throwable t) {
            if($ON_THROW_TOGGLE) RT.onThrow(t, -1612290478293553331l, this, activity, screenName, sku);
            throw t;
        }
    }

    protected abstract void showShopPopup(Activity activity, String featureFromWhereOpened);

    public String getFlatBundleProductId() {
        try {
            if($ON_ENTER_TOGGLE) RT.onEnter(-4350400063556498553l, this);
            // Returns the discounted bundle id whenever any condition in isFlatBundleSale holds.
            return isFlatBundleSale() ? "app_bundle_flat_special_33_percent_off" : "app_bundle_flat";
        } catch (Throwable t) {
            if($ON_THROW_TOGGLE) RT.onThrow(t, -4350400063556498553l, this);
            throw t;
        }
    }

    public String getFlatBundleCollection(Context context) {
        try {
            if($ON_ENTER_TOGGLE) RT.onEnter(-81615420677919096l, this, context);
            JalnetraWearApps.App thisApp = JalnetraWearApps.getThisApp(context);
            return thisApp.collection;
        } catch (Throwable t) {
            if($ON_THROW_TOGGLE) RT.onThrow(t, -81615420677919096l, this, context);
            throw t;
        }
    }

    public List<JalnetraWearApps.App> getFlatBundleApps(Context context) {
        try {
            if($ON_ENTER_TOGGLE) RT.onEnter(-5911697985949218168l, this, context);
            return JalnetraWearApps.getFlatBundleApps(context);
        } catch (Throwable t) {
            if($ON_THROW_TOGGLE) RT.onThrow(t, -5911697985949218168l, this, context);
            throw t;
        }
    }

    public boolean isFlatBundleSale(){
        try {
            if($ON_ENTER_TOGGLE) RT.onEnter(-321756644274657280l, this);
            // True during the first day, inside the 24-hour second offer window, when the user
            // owns a single full version without the bundle, or before the Christmas cutoff.
            return isInFirstDayPeriod() || isSecondOfferSale() || isSingleFullVersion() || isFlatBundleXmasSale();
        } catch (Throwable t) {
            if($ON_THROW_TOGGLE) RT.onThrow(t, -321756644274657280l, this);
            throw t;
        }
    }

    public boolean isSingleFullVersion(){
        try {
            if($ON_ENTER_TOGGLE) RT.onEnter(1088842678952626331l, this);
            return isFullVersionNoBundle();
        } catch (Throwable t) {
            if($ON_THROW_TOGGLE) RT.onThrow(t, 1088842678952626331l, this);
            throw t;
        }
    }

    private @MethodMetadata(method = -2420015898163907500L) boolean isSecondOfferSale(){
        try {
            if($ON_ENTER_TOGGLE) RT.onEnter(897785949338852493l, this);
            // The window is inclusive at both ends: with stored start S, the sale runs from S
            // through S + 86,400,000 ms. The -1 test comes first, so a never-stored offer is never
            // on sale.
            return getSecondOfferStartTime() != -1
                    && getSecondOfferStartTime() <= System.currentTimeMillis()
                    && getSecondOfferStartTime() + 24l*60l*60l*1000l >= System.currentTimeMillis();
        } catch (Throwable t) {
            if($ON_THROW_TOGGLE) RT.onThrow(t, 897785949338852493l, this);
            throw t;
        }
    }

    public boolean isFullVersionSale() {
        try {
            if($ON_ENTER_TOGGLE) RT.onEnter(5536050154297532800l, this);
            // Parsed as (not first hour and first day) or second offer, because && binds tighter
            // than ||. With first start T: false at T+30 min, true at T+5 h, and false at T+2 days
            // unless a second offer window is open.
            return !isInFirstHourPeriod() && isInFirstDayPeriod() || isSecondOfferSale();
        } catch (Throwable t) {
            if($ON_THROW_TOGGLE) RT.onThrow(t, 5536050154297532800l, this);
            throw t;
        }
    }

    /**
     * True only while the current time is before a fixed cutoff built below. After that it stays
     * false, which turns off init's Christmas branch and this reason for a bundle sale.
     */
    public boolean isFlatBundleXmasSale() {
        try {
            if($ON_ENTER_TOGGLE) RT.onEnter(-2593787600894969919l, this);
            GregorianCalendar nowCalendar = new GregorianCalendar();
            // Calendar month constants are zero-based, so the named constant is used rather than a
            // month number.
            int monthOfYear = Calendar.JANUARY;
            // The cutoff is midnight at the start of that day in the device's default time zone;
            // before compares full instants.
            GregorianCalendar xmasCalendar = new GregorianCalendar(2017, monthOfYear, 3);
            return nowCalendar.before(xmasCalendar);
        } catch (Throwable t) {
            if($ON_THROW_TOGGLE) RT.onThrow(t, -2593787600894969919l, this);
            throw t;
        }
    }

    public String getFullVersionProductId() {
        try {
            if($ON_ENTER_TOGGLE) RT.onEnter(44411998474388939l, this);
            // Returns the 50 percent full version id only while isFullVersionSale holds.
            return isFullVersionSale() ? "full_unlock_key_special_50_percent_off" : "full_unlock_key";
        } catch (Throwable t) {
            if($ON_THROW_TOGGLE) RT.onThrow(t, 44411998474388939l, this);
            throw t;
        }
    }

    private @MethodMetadata(method = 5713678597375638960L) long getFirstHourTime(){
        try {
            if($ON_ENTER_TOGGLE) RT.onEnter(-408520171114578877l, this);
            // 1000*60*60 is computed in int as 3,600,000, well within int range, and is widened to
            // long when added.
            return getFirstStartTime() + 1000*60*60;
        } catch (Throwable t) {
            if($ON_THROW_TOGGLE) RT.onThrow(t, -408520171114578877l, this);
            throw t;
        }
    }

    private @MethodMetadata(method = -3666650910650958711L) boolean isInFirstDayPeriod() {
        try {
            if($ON_ENTER_TOGGLE) RT.onEnter(108703535323453728l, this);
            // Long literals keep 86,400,000 ms exact. The period is open at its end, so exactly
            // T+24 h already counts as outside.
            return System.currentTimeMillis() < getFirstStartTime() + 24l*60l*60l*1000l;
        } catch (Throwable t) {
            if($ON_THROW_TOGGLE) RT.onThrow(t, 108703535323453728l, this);
            throw t;
        }
    }

    private @MethodMetadata(method = 7816263400814709501L) boolean isInFirstWeekPeriod() {
        try {
            if($ON_ENTER_TOGGLE) RT.onEnter(879246983409990400l, this);
            // Seven days, 604,800,000 ms after first start, again with an open end.
            return System.currentTimeMillis() < getFirstStartTime() + 24l*7l*60l*60l*1000l;
        } catch (Throwable t) {
            if($ON_THROW_TOGGLE) RT.onThrow(t, 879246983409990400l, this);
            throw t;
        }
    }

    private @MethodMetadata(method = 6605394134394713751L) boolean isInFirstHourPeriod() {
        try {
            if($ON_ENTER_TOGGLE) RT.onEnter(-218893624670481440l, this);
            // True during the first 3,600,000 ms after first start; isFullVersionSale uses this to
            // hold back the full version discount in that hour.
            return System.currentTimeMillis() < getFirstHourTime();
        } catch (Throwable t) {
            if($ON_THROW_TOGGLE) RT.onThrow(t, -218893624670481440l, this);
            throw t;
        }
    }

    public void getSkuDetails(Collection<String> skus, GooglePlayInAppBillingService.GetSkuDetailsCallback callback) {
        try {
            if($ON_ENTER_TOGGLE) RT.onEnter(4587754352889077088l, this, skus, callback);
            // Without a billing service, the callback is never invoked.
            if(googlePlayInAppBillingService != null)
                googlePlayInAppBillingService.getSkuDetails(skus, callback);
        } catch (Throwable t) {
            if($ON_THROW_TOGGLE) RT.onThrow(t, 4587754352889077088l, this, skus, callback);
            throw t;
        }
    }

    public void inAppPurchasesChangedInOtherApp() {
        try {
            if($ON_ENTER_TOGGLE) RT.onEnter(535785463291030512l, this);
            // Rechecks purchases without clearing the cache and with user notification on, for
            // changes reported by another app.
            checkAlreadyPurchasedAsync(false, true);
        } catch (Throwable t) {
            if($ON_THROW_TOGGLE) RT.onThrow(t, 535785463291030512l, this);
            throw t;
        }
    }

    /**
     * Asks the billing service, if it is set up, to check for existing purchases.
     */
    public void checkAlreadyPurchasedAsync(boolean clearCache, boolean notifyUser) {
        try {
            if($ON_ENTER_TOGGLE) RT.onEnter(-5654284641858981781l, this, new Boolean(clearCache), new Boolean(notifyUser));
            if(googlePlayInAppBillingService != null){
                googlePlayInAppBillingService.checkAlreadyPurchasedAsync(clearCache, notifyUser);
            }
        } catch (Throwable t) {
            if($ON_THROW_TOGGLE) RT.onThrow(t, -5654284641858981781l, this, new Boolean(clearCache), new Boolean(notifyUser));
            throw t;
        }
    }
}
