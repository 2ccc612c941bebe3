/*
 * Static event dispatcher that sends runtime events to registered hooks and decides when each hook
 * should start recording. Entry points such as onClick, onEnter or onUncaughtException take a
 * timestamp and copy the matching list from the shared Hooks registry. They filter that list by
 * event-specific rules (ProcessState gates, activity class, exception class, view or menu item ID)
 * and pass each remaining hook, with its arguments, to invokeHook. activateHook and deactivateHook
 * file hooks into the registry under hooksLock and, for method-entry and method-exception hooks,
 * switch CodeController instrumentation for that method hash on or off. During a first run the
 * nested FirstRun state records which events and IDs have been seen, and getRecordingStartTime
 * reads it to choose between the launch time and the given time; a per-thread flag set by
 * invokeHook stops onEnter and onThrow from dispatching while a closure runs on that thread.
 */
package com.jalnetra.backbone.runtime.hooks;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;

import com.jalnetra.backbone.api.Api;
import com.jalnetra.backbone.api.objects.AppInfo;
import com.jalnetra.backbone.api.objects.EventData;
import com.jalnetra.backbone.api.objects.InAppProduct;
import com.jalnetra.backbone.api.objects.Market;
import com.jalnetra.backbone.api.objects.MarketReferrer;
import com.jalnetra.backbone.api.objects.UserActionWindow;
import com.jalnetra.backbone.api.objects.UserInputAction;
import com.jalnetra.backbone.api.objects.UserLaunchAction;
import com.jalnetra.backbone.api.objects.UserNotification;
import com.jalnetra.backbone.api.objects.UserNotificationAction;
import com.jalnetra.backbone.api.objects.UserTouchAction;
import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.integrations.CodeController;
import com.jalnetra.backbone.runtime.state.ProcessState;
import com.jalnetra.backbone.runtime.util.RuntimeLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HookController {
    /**
     * Set only by init. onClassInit reads it, so container hashes from class initialisations that
     * happen before init runs are still recorded for first-run use.
     */
    private static boolean isInitialized = false;
    
    /**
     * Constant true, so logRawHook writes one debug line for every dispatcher that calls it.
     */
    private static final boolean DEBUG_HOOKS = true;
    
    /**
     * Should run before events arrive, because FirstRun.isFirstRun defaults to false and every
     * first-run branch below tests it. It also stamps firstRunTime, which onInAppProductPurchase
     * compares purchase timestamps against. Calling it again moves firstRunTime but leaves the
     * recorded FirstRun flags and ID maps as they are.
     */
    public static void init(boolean isFirstRun) {
        isInitialized = true;
        FirstRun.isFirstRun = isFirstRun;
        FirstRun.firstRunTime = HookController.currentTime();
    }
    
    /**
     * Install and update hooks are considered only in the main process, and each one also needs
     * ProcessState's consent for its event name. Application-create hooks fire in every process,
     * all with one shared timestamp.
     */
    public static void onApplicationCreate() {
        HookController.logRawHook("onApplicationCreate", RT.getApplication().getPackageName());

        // Only the main process needs to call onInstall/onUpdate
        if (Api.isMainProcess()) {  
	        // onInstall
	        for(Hook hook : new ArrayList<Hook>(getHooks().onInstallHooks)) {
	            // ProcessState decides per event name whether the install hook still fires. A hook
	            // that passes is stamped with the install time rather than the current time.
	            if(ProcessState.fireOnInstallHookForEvent(hook.getEventName())) {
	                // Built again for each firing hook from the installer package name that
	                // PackageManager reports for this application.
	                Market installerMarket = new Market(RT.getApplication().getPackageManager().getInstallerPackageName(RT.getApplication().getPackageName()));
	                HookController.invokeHook(Api.getInstallTime(), hook, installerMarket);
	            }
	        }
	        // onUpdate
	        if(Api.hasBeenUpdated()) {
		        for(Hook hook : new ArrayList<Hook>(getHooks().onUpdateHooks)) {
		            if(ProcessState.fireOnUpdateHookForEvent(hook.getEventName())) {
		                HookController.invokeHook(Api.getLastUpdateTime(), hook);
		            }
		        }
	        }
        }
        
        // onApplicationCreate 
        long now = HookController.currentTime();
        for(Hook hook : new ArrayList<Hook>(getHooks().onApplicationCreateHooks)) {
            HookController.invokeHook(now, hook, RT.getApplication());
        }
    }
    
    public static void onAdvertisingIdFound(String id, boolean isLimitedTracking) {
        
    }
    
    public static void onOptInOrOut(boolean optIn) {
        // Opt-in hooks receive only the boolean. There is no ProcessState gate, so each call fires
        // every registered opt-in hook.
        long now = HookController.currentTime();
        for(Hook hook : new ArrayList<Hook>(getHooks().onOptInHooks)) {
            HookController.invokeHook(now, hook, optIn);
        }
    }
    
    public static void onOtherAppImpression(AppInfo info) {
        // Impression and uninstall hooks are not gated by ProcessState and receive the AppInfo
        // with the current time.
        HookController.logRawHook("onOtherAppImpression", info.getApplicationId());
        long now = HookController.currentTime();
        for(Hook hook : new ArrayList<Hook>(getHooks().onOtherAppImpressionHooks)) {
            HookController.invokeHook(now, hook, info);
        }
    }
    
    public static void onOtherAppUninstalled(AppInfo info) {
        HookController.logRawHook("onOtherAppUninstalled", info.getApplicationId());
        long now = HookController.currentTime();
        for(Hook hook : new ArrayList<Hook>(getHooks().onOtherAppUninstallHooks)) {
            HookController.invokeHook(now, hook, info);
        }
    }
    
    /**
     * Uses the caller's timestamp rather than the current time. ProcessState is asked per hook
     * with the event name, timestamp and application ID, so the same install can fire some hooks
     * and be filtered for others.
     */
    public static void onOtherAppInstalled(long timestamp, AppInfo info) {
        for(Hook hook : new ArrayList<Hook>(getHooks().onOtherAppInstallHooks)) {
            if(ProcessState.fireOnOtherAppInstallHookForEvent(hook.getEventName(), timestamp, info.getApplicationId())) {
                HookController.invokeHook(timestamp, hook, info);
            }
        }
    }
    
    public static void onInAppProductImpression(InAppProduct product) {
        HookController.logRawHook("onInAppProductImpression", product.getProductId());

        // Once set, getRecordingStartTime stops returning launchTime for in-app product impression
        // hooks.
        if(HookController.FirstRun.isFirstRun) {
            FirstRun.hasInAppProductImpression = true;
        }
        long now = HookController.currentTime();
        for(Hook hook : new ArrayList<Hook>(getHooks().onInAppProductImpressionHooks)) {
            HookController.invokeHook(now, hook, product);
        }
    }
    
    public static void onInAppProductPurchase(long timestamp, InAppProduct product) {
        HookController.logRawHook("onInAppProductPurchase", product.getProductId());

        // Only purchases stamped after firstRunTime count. With firstRunTime 5000, a purchase
        // reported at 4000 leaves the flag false; one at 6000 sets it.
        if(HookController.FirstRun.isFirstRun && FirstRun.firstRunTime < timestamp) {
            FirstRun.hasInAppProductPurchase = true;
        }
        
        for(Hook hook : new ArrayList<Hook>(getHooks().onInAppProductPurchaseHooks)) {
            // ProcessState sees the event name, timestamp and product ID before each hook fires,
            // and the hook is stamped with the purchase timestamp.
            if(ProcessState.fireOnInAppPurchaseHookForEvent(hook.getEventName(), timestamp, product.getProductId())) {
                HookController.invokeHook(timestamp, hook, product);
            }
        }
    }
    
    /**
     * Fires each market impression hook with the referrer, only when ProcessState allows it for
     * the hook's event name, and stamps it with the caller's timestamp.
     */
    public static void onMarketImpression(long timestamp, MarketReferrer referrer) {
        for(Hook hook : new ArrayList<Hook>(getHooks().onMarketImpressionHooks)) {
            if(ProcessState.fireOnMarketImpressionHookForEvent(hook.getEventName())) {
                HookController.invokeHook(timestamp, hook, referrer);
            }
        }
    }
    
    /**
     * Same pattern as onMarketImpression, but for click hooks with a Market argument and a
     * separate ProcessState check.
     */
    public static void onMarketClick(long timestamp, Market market) {
        for(Hook hook : new ArrayList<Hook>(getHooks().onMarketClickHooks)) {
            if(ProcessState.fireOnMarketClickHookForEvent(hook.getEventName())) {
                HookController.invokeHook(timestamp, hook, market);
            }
        }
    }
    
    public static void onUncaughtException(Thread t, Throwable e) {
        // Recorded before dispatch, so getRecordingStartTime stops returning launchTime for crash
        // hooks even if no crash hook matches this throwable.
        if(HookController.FirstRun.isFirstRun) {
            FirstRun.hasCrashed = true;
        }
        
        long now = HookController.currentTime();
        for(Hook hook : new ArrayList<Hook>(getHooks().onCrashHooks)) {
            // A hook with no exception class catches every throwable. Otherwise isInstance accepts
            // subclasses, so a hook for RuntimeException also fires on an IllegalStateException.
            if((hook.getExceptionClass() == null || hook.getExceptionClass().isInstance(e))) {
                // Crash hooks receive the thread and the throwable, in that order.
                HookController.invokeHook(now, hook, t, e);
            }
        }
    }
    
    public static void onNotification(UserNotification notification) {
        HookController.logRawHook("onNotification", "" + notification);

        // Marks that a notification was shown in the first run; getRecordingStartTime then uses
        // the given time for notification-shown hooks.
        if(HookController.FirstRun.isFirstRun) {
            FirstRun.notificationShown = true;
        }
        
        long now = HookController.currentTime();
        for(Hook hook : new ArrayList<Hook>(getHooks().onNotificationShownHooks)) {
            HookController.invokeHook(now, hook, notification);
        }
    }
    
    public static void onNotificationClick(UserNotificationAction action) {
        HookController.logRawHook("onNotificationAction", "" + action);
        
        // Clicks are tracked in their own flag, separate from notificationShown, and drive the
        // notification-click branch of getRecordingStartTime.
        if(HookController.FirstRun.isFirstRun) {
            FirstRun.notificationClicked = true;
        }
        
        long now = HookController.currentTime();
        for(Hook hook : new ArrayList<Hook>(getHooks().onNotificationClickHooks)) {
            HookController.invokeHook(now, hook, action);
        }
    }
    
    /**
     * methodHash is not used here; only the container hash is recorded. Recording also happens
     * before init, while isInitialized is still false. The target set is synchronized, so class
     * initialisations on different threads may add to it at the same time.
     */
    public static void onClassInit(long containerHash, long methodHash) {
        if(HookController.FirstRun.isFirstRun || !isInitialized) {
            // while in the process of defining hooks for the first time, save the container hash
            FirstRun.onClassInitContainers.add(containerHash);
        }
        
        // intentionally not firing hooks
    }
    
    public static void onActivityCreated(Activity activity) {
        // Activity create, start and stop hooks all receive the Activity itself, and none of them
        // filter by activity class.
        HookController.logRawHook("onActivityCreated", "" + Api.identifier(activity));

        long now = HookController.currentTime();
        for(Hook hook : new ArrayList<Hook>(getHooks().onActivityCreateHooks)) {
            HookController.invokeHook(now, hook, activity);
        }
    }
    
    public static void onLaunched(UserLaunchAction action) {
        // Launch hooks receive the UserLaunchAction, with no first-run bookkeeping.
        HookController.logRawHook("onLaunched", "" + Api.identifier(action));

        long now = HookController.currentTime();
        for(Hook hook : new ArrayList<Hook>(getHooks().onLaunchHooks)) {
            HookController.invokeHook(now, hook, action);
        }
    }
    
    public static void onActivityStarted(Activity activity) {
        HookController.logRawHook("onActivityStarted", "" + Api.identifier(activity));

        long now = HookController.currentTime();
        for(Hook hook : new ArrayList<Hook>(getHooks().onActivityStartHooks)) {
            HookController.invokeHook(now, hook, activity);
        }
    }

    public static void onActivityStopped(Activity activity) {
        HookController.logRawHook("onActivityStopped", "" + Api.identifier(activity));

        long now = HookController.currentTime();
        for(Hook hook : new ArrayList<Hook>(getHooks().onActivityStopHooks)) {
            HookController.invokeHook(now, hook, activity);
        }
    }
    
    public static void onInput(UserInputAction action) {
        HookController.logRawHook("onInput", "" + action);

        // Marks that input was seen during the first run, so input hooks then record from the
        // given time rather than launchTime.
        if(HookController.FirstRun.isFirstRun) {
            FirstRun.hasInput = true;
        }
        
        long now = HookController.currentTime();
        for(Hook hook : new ArrayList<Hook>(getHooks().onInputHooks)) {
            HookController.invokeHook(now, hook, action);
        }
    }
    
    public static void onWindowShown(UserActionWindow window) {
        // don't notify of hidden IME keyboard windows
        if(window.toString().endsWith(":editor_handle")) return;  // this is a window for the IME keyboard and thus should be ignored
        
        // Shown and hidden windows use the same suffix filter, so a window skipped here is also
        // skipped when it is hidden.
        HookController.logRawHook("onWindowShown", "" + window);
        
        long now = HookController.currentTime();
        for(Hook hook : new ArrayList<Hook>(getHooks().onWindowShownHooks)) {
            HookController.invokeHook(now, hook, window);
        }
    }
    
    public static void onWindowHidden(UserActionWindow window) {
        // don't notify of hidden IME keyboard windows
        if(window.toString().endsWith(":editor_handle")) return;  // this is a window for the IME keyboard and thus should be ignored
        
        HookController.logRawHook("onWindowHidden", "" + window);

        long now = HookController.currentTime();
        for(Hook hook : new ArrayList<Hook>(getHooks().onWindowHiddenHooks)) {
            HookController.invokeHook(now, hook, window);
        }
    }
    
    public static void onIMEShown(UserActionWindow window) {
    	
    }
    
    public static void onIMEHidden(UserActionWindow window) {
    	
    }
    
    public static void onMenuItemSelected(UserTouchAction action, MenuItem item) {
        // Menu item hooks are keyed by the MenuItem's ID and filtered by the activity on which the
        // selection happened.
        logRawHook("onMenuItemSelected", action.toString());
        
        // capture ID selected for first run hooks
        if(FirstRun.isFirstRun) {
            // Builds a map from each menu item ID to the set of activity classes where it was
            // selected. Being a set, repeat selections in one activity add nothing.
            if(!FirstRun.onMenuItemSelectedIds.containsKey(item.getItemId())) {
                FirstRun.onMenuItemSelectedIds.put(item.getItemId(), new HashSet<Class>());
            }
            FirstRun.onMenuItemSelectedIds.get(item.getItemId()).add(action.getActivityClass());
        }
        
        long now = HookController.currentTime();
        // Only hooks registered under exactly this item ID are looked at. A hook whose activity
        // class is null never fires here, although getRecordingStartTime treats a null class as
        // matching any activity.
        if(getHooks().onMenuItemSelectedIdHooks.containsKey(item.getItemId())) {
            for(Hook hook : new ArrayList<Hook>(getHooks().onMenuItemSelectedIdHooks.get(item.getItemId()))) {
                // The menu closure receives the activity and the MenuItem.
                if(hook.getActivityClass() != null && hook.getActivityClass().isInstance(action.getActivity())) {
                    // Menu hooks receive the activity and the MenuItem.
                    HookController.invokeHook(now, hook, action.getActivity(), item);
                }
            }
        }
    }
    
    public static void onTouch(UserTouchAction action) {
        HookController.logRawHook("onTouch", "" + action);

        if(HookController.FirstRun.isFirstRun) {
            // Touch hooks are not keyed by ID; this flag alone decides their first-run start time.
            FirstRun.hasTouched = true;
        }
        
        long now = HookController.currentTime();
        for(Hook hook : new ArrayList<Hook>(getHooks().onTouchHooks)) {
            HookController.invokeHook(now, hook, action);
        }
    }
    
    public static void onLongPress(UserTouchAction action, View view) {
        // Long-press hooks are keyed by the pressed view's ID and receive the activity and that
        // view.
        logRawHook("onLongPress", action.toString());
        
        // capture ID selected for first run hooks
        if(FirstRun.isFirstRun) {
            if(!FirstRun.onLongPressIds.containsKey(view.getId())) {
                FirstRun.onLongPressIds.put(view.getId(), new HashSet<Class>());
            }
            FirstRun.onLongPressIds.get(view.getId()).add(action.getActivityClass());
        }
        
        long now = HookController.currentTime();
        if(getHooks().onLongPressIdHooks.containsKey(view.getId())) {
            for(Hook hook : new ArrayList<Hook>(getHooks().onLongPressIdHooks.get(view.getId()))) {
                if(hook.getActivityClass() != null && hook.getActivityClass().isInstance(action.getActivity())) {
                    HookController.invokeHook(now, hook, action.getActivity(), view);
                }
            }
        }
    }
    
    /**
     * Item long presses are keyed by the adapter view's ID, not the pressed row's ID. Hooks
     * receive the activity, adapter view, adapter, position and row view.
     */
    public static void onItemLongPress(UserTouchAction action, View adapterView, Object adapter, int pos, View view) {
        logRawHook("onItemLongPress", action.toString());
        
        // capture ID selected for first run hooks
        if(FirstRun.isFirstRun) {
            // First-run recording uses the same adapter-view ID that the dispatch below uses, so
            // getRecordingStartTime sees the same key the hook is registered under.
            if(!FirstRun.onItemLongPressIds.containsKey(adapterView.getId())) {
                FirstRun.onItemLongPressIds.put(adapterView.getId(), new HashSet<Class>());
            }
            FirstRun.onItemLongPressIds.get(adapterView.getId()).add(action.getActivityClass());
        }
        
        long now = HookController.currentTime();
        if(getHooks().onItemLongPressIdHooks.containsKey(adapterView.getId())) {
            for(Hook hook : new ArrayList<Hook>(getHooks().onItemLongPressIdHooks.get(adapterView.getId()))) {
                if(hook.getActivityClass() != null && hook.getActivityClass().isInstance(action.getActivity())) {
                    HookController.invokeHook(now, hook, action.getActivity(), adapterView, adapter, pos, view);
                }
            }
        }
    }
    
    /**
     * Click hooks are keyed by the clicked view's ID and filtered by activity class.
     */
    public static void onClick(UserTouchAction action, View view) {
        HookController.logRawHook("onClick", action.toString());
        
        // capture ID selected for first run hooks
        if(FirstRun.isFirstRun) {
            if(!FirstRun.onClickIds.containsKey(view.getId())) {
                FirstRun.onClickIds.put(view.getId(), new HashSet<Class>());
            }
            FirstRun.onClickIds.get(view.getId()).add(action.getActivityClass());
        }
        
        long now = HookController.currentTime();
        if(getHooks().onClickIdHooks.containsKey(view.getId())) {
            for(Hook hook : new ArrayList<Hook>(getHooks().onClickIdHooks.get(view.getId()))) {
                // Class.isInstance returns false for null, so the extra null check on the activity
                // fires the same hooks as the other ID-keyed dispatchers.
                if(hook.getActivityClass() != null && action.getActivity() != null && hook.getActivityClass().isInstance(action.getActivity())) {
                    HookController.invokeHook(now, hook, action.getActivity(), view);
                }
            }
        }
    }
    
    /**
     * Same keying as onItemLongPress: by the adapter view's ID, with position and row view passed
     * through.
     */
    public static void onItemClick(UserTouchAction action, View adapterView, Object adapter, int pos, View view) {
        HookController.logRawHook("onItemClick", action.toString());
        
        // capture ID selected for first run hooks
        if(FirstRun.isFirstRun) {
            if(!FirstRun.onItemClickIds.containsKey(adapterView.getId())) {
                FirstRun.onItemClickIds.put(adapterView.getId(), new HashSet<Class>());
            }
            FirstRun.onItemClickIds.get(adapterView.getId()).add(action.getActivityClass());
        }
        
        long now = HookController.currentTime();
        if(getHooks().onItemClickIdHooks.containsKey(adapterView.getId())) {
            for(Hook hook : new ArrayList<Hook>(getHooks().onItemClickIdHooks.get(adapterView.getId()))) {
                if(hook.getActivityClass() != null && hook.getActivityClass().isInstance(action.getActivity())) {
                    HookController.invokeHook(now, hook, action.getActivity(), adapterView, adapter, pos, view);
                }
            }
        }
    }
    
    public static void onEnter(long methodHash, Object thisObject, Object... args) {
        
        // Returns at once while a closure is running on this thread, so instrumented methods that
        // a closure calls cannot trigger hook dispatch again.
        if(HookController.isInsideInvokeHook()) return;
        
        HookController.logRawHook("onEnter", "" + methodHash);
                
        // fire all hooks for this method
        long now = HookController.currentTime();

        // A null result means no hook is registered for this method hash, and nothing is logged
        // beyond the raw hook line.
        List<Hook> hooks = getHooks().onEnterMethodHooks.get(methodHash);
        if(hooks != null) {
	        for(Hook hook : new ArrayList<Hook>(hooks)) { // copy to avoid ConcurrentModificationException if a hook removes itself
	            // The array is rebuilt for each hook with the receiver first. For example, args
	            // (a, b) become [thisObject, a, b], length 3.
	            Object[] eargs = new Object[args.length + 1];
	            eargs[0] = thisObject;
	            for(int i = 0; i < args.length; i++) eargs[i+1] = args[i];
	
	            HookController.invokeHook(now,hook, eargs);
	        }
        }
    }
    
    public static void onThrow(long methodHash, Throwable e, Object thisObject, Object... args) {
        // Same recursion guard as onEnter, so exceptions thrown inside closures do not dispatch
        // exception hooks.
        if(HookController.isInsideInvokeHook()) return;

        HookController.logRawHook("onThrow", "" + methodHash);
        
        long now = HookController.currentTime();

        List<Hook> hooks = getHooks().onExceptionMethodHooks.get(methodHash);
        if(hooks != null) {
	        for(Hook hook : new ArrayList<Hook>(hooks)) {
                
                // check for a match
                if(hook.getExceptionClass() != null && hook.getExceptionClass().isInstance(e)
                    || (CodeController.isInstance(e, hook.getExceptionClassHash()))) {
                    
                    // match
                    Object[] eargs = new Object[args.length + 2];
                    // Layout puts the throwable second: args (a) become [thisObject, e, a], length
                    // 3.
                    eargs[0] = thisObject;
                    eargs[1] = e;
                    for(int i = 0; i < args.length; i++) eargs[i+2] = args[i];
        
                    HookController.invokeHook(now, hook, eargs);
                }
            }
        }
    }
    
    /**
     * Every dispatcher's "now" comes from here, in wall-clock milliseconds, as does firstRunTime.
     */
    public static long currentTime() {
        return System.currentTimeMillis();
    }
    
    private static void logRawHook(String hook, CharSequence msg) {
        // Tags every line "Hook" and joins the dispatcher name and message with a single space.
        if(DEBUG_HOOKS) RuntimeLog.d("Hook", hook + " " + msg);
    }
    
    /**
     * Static state shared by the dispatchers and getRecordingStartTime. Within this class only
     * init writes isFirstRun and firstRunTime; the other flags change only from false to true.
     */
    private static class FirstRun {
        public static boolean isFirstRun = false;
        
        /**
         * Each flag is set by its dispatcher only while isFirstRun is true, and read by the
         * matching branch of getRecordingStartTime.
         */
        public static boolean hasInAppProductImpression = false;
        public static boolean hasInAppProductPurchase = false;
        
        public static boolean hasCrashed = false;
        
        public static boolean notificationShown = false;
        public static boolean notificationClicked = false;
        
        public static boolean hasTouched = false;
        public static boolean hasInput = false;
    
        /**
         * Maps from view, adapter-view or menu item ID to the activity classes where that ID was
         * seen. Each is filled by its dispatcher during a first run.
         */
        public static Map<Integer,Set<Class>> onClickIds = new HashMap<Integer,Set<Class>>();
        public static Map<Integer,Set<Class>> onLongPressIds = new HashMap<Integer,Set<Class>>();
        public static Map<Integer,Set<Class>> onItemClickIds = new HashMap<Integer,Set<Class>>();
        public static Map<Integer,Set<Class>> onItemLongPressIds = new HashMap<Integer,Set<Class>>();
        public static Map<Integer,Set<Class>> onMenuItemSelectedIds = new HashMap<Integer,Set<Class>>();

        /**
         * Stays 0 until init runs, in which case every purchase timestamp above 0 passes the check
         * in onInAppProductPurchase.
         */
        public static long firstRunTime = 0;
        
        /**
         * Synchronized because onClassInit may run on any thread. Copying it still requires
         * holding its lock, which is why beginHookDefinitionAfterFirstLoad locks it.
         */
        public static Set<Long> onClassInitContainers = Collections.synchronizedSet(new HashSet<Long>());
        /**
         * Stays empty until beginHookDefinitionAfterFirstLoad replaces it with a copy of
         * onClassInitContainers.
         */
        public static Set<Long> onClassInitContainersBeforeDefine = new HashSet<Long>();    // cloned at beginDefine time to be used while defining            
    }
    
    /**
     * Copying iterates the synchronized set, and Collections.synchronizedSet requires the caller
     * to hold the set's lock while iterating. The field is replaced with a new set, so later
     * onClassInit calls do not change the snapshot.
     */
    public static void beginHookDefinitionAfterFirstLoad() {
        synchronized (FirstRun.onClassInitContainers) {
            FirstRun.onClassInitContainersBeforeDefine = new HashSet<Long>(FirstRun.onClassInitContainers);
        }
    }
    
    /**
     * Returns launchTime, when or 0. For example, in a first run with onClickIds {42:
     * {MainActivity}}, a click hook on item 42 for OtherActivity gets launchTime, one on item 42
     * with no activity class gets when, and one on item 7 gets launchTime.
     */
    public static long getRecordingStartTime(Hook hook, long when, long launchTime) {
        /*
         * During the first run, hooks whose event has not been seen yet
         * start recording at launchTime; otherwise 'when' is used.
         * Install, update, market and other-app impression hooks record
         * only in the main process.
         */
        
        if(hook.isOnOptInHook()) {
            return when;
        } else if(hook.isOnMarketImpressionHook()) {
            // Main-process-only kinds return 0 in any other process, whatever the first-run state.
            return Api.isMainProcess() ? when : 0;
        } else if(hook.isOnMarketClickHook()) {
            return Api.isMainProcess() ? when : 0;
        } else if(hook.isOnUpdateHook()) {
            return Api.isMainProcess() ? when : 0;                                                  // application update - in main process
        } else if(hook.isOnInstallHook()) {
            return Api.isMainProcess() ? when : 0;                                                  // application install - in main process
        } else if(hook.isOnOtherAppImpressionHook()) {
            return Api.isMainProcess() ? when : 0;
        } else if(hook.isOnOtherAppInstallHook() || hook.isOnOtherAppUninstallHook()) {
            return Api.isMainProcess() ? when : 0;
        } else if(hook.isOnEnterHook()) {
            // the container was not initialized before the hooks were defined
            if(HookController.FirstRun.isFirstRun && !HookController.FirstRun.onClassInitContainersBeforeDefine.contains(hook.getOnEnterContainerHash())) {
                return launchTime;
            } else {
                return when;
            }
        } else if(hook.isOnApplicationCreateHook()) {
            return when;
        } else if(hook.isOnInAppProductImpressionHook()) {
            // Each flag-based branch only returns launchTime when both the first run is active and
            // the event has not yet been seen; outside a first run, when is returned.
            if(HookController.FirstRun.isFirstRun &&HookController.FirstRun.hasInAppProductImpression == false) {                                        
                return launchTime;
            } else {
                return when;
            }
        } else if(hook.isOnInAppProductPurchaseHook()) {
            if(HookController.FirstRun.isFirstRun && HookController.FirstRun.hasInAppProductPurchase == false) {
                return launchTime;
            } else {
                return when;
            }
        } else if(hook.isOnExceptionHook()) {
            // the container was not initialized before the hooks were defined
            if(HookController.FirstRun.isFirstRun && !HookController.FirstRun.onClassInitContainersBeforeDefine.contains(hook.getOnExceptionContainerHash())) {
                return launchTime;
            } else {
                return when;
            }
        } else if(hook.isCrashHook()) {
            if(HookController.FirstRun.isFirstRun && HookController.FirstRun.hasCrashed == false) {      
                return launchTime;
            } else {
                return when;
            }
        } else if(hook.isOnActivityStartHook()) {
            return when;
        } else if(hook.isOnActivityStopHook()) {
            return when;
        } else if(hook.isOnActivityCreateHook()) {
            return when;
        } else if(hook.isOnLaunchHook()) {
            return when;
        } else if(hook.isOnWindowShownHook()) {
            return when;
        } else if(hook.isOnNotificationShownHook()) {
            if(HookController.FirstRun.isFirstRun && HookController.FirstRun.notificationShown == false) {                                                      
                return launchTime;
            } else {
                return when;
            }
        } else if(hook.isOnNotificationClickHook()) {
            if(HookController.FirstRun.isFirstRun && HookController.FirstRun.notificationClicked == false) {                                                  
                return launchTime;
            } else {
                return when;
            }
        } else if(hook.isOnWindowHiddenHook()) {
            return when;
        } else if(hook.isOnTouchHook()) {
            if(HookController.FirstRun.isFirstRun && HookController.FirstRun.hasTouched == false) {
                return launchTime;
            } else {
                return when;
            }
        } else if(hook.isOnInputHook()) {
            if(HookController.FirstRun.isFirstRun && HookController.FirstRun.hasInput == false) {                                               
                return launchTime;
            } else {
                return when;
            }
        } else if(hook.isOnClickHook()) {
            if(HookController.FirstRun.isFirstRun) {
                // Item ID -1 is asked only whether any click has been recorded at all: any entry
                // in onClickIds makes it return when.
                if(hook.getItemId() == -1) {
                    if(FirstRun.onClickIds.isEmpty()) {
                        return launchTime;                                                          // no click seen yet
                    }
                } else {
                    Set<Class> ids = FirstRun.onClickIds.get(hook.getItemId());
                    // A null activity class accepts the ID once it has been seen in any activity.
                    // With a class set, that exact class must have been recorded for the ID.
                    if(ids == null || (hook.getActivityClass() != null && !ids.contains(hook.getActivityClass()))) {
                        return launchTime;                                                          // ID not clicked yet, or not in this activity
                    }
                }
            }
            return when;
        } else if(hook.isOnLongPressHook()) {
            if(HookController.FirstRun.isFirstRun) {
                // Same rule as the click branch, applied to onLongPressIds.
                if(hook.getItemId() == -1) {
                    if(FirstRun.onLongPressIds.isEmpty()) {
                        return launchTime;                                                          // no long press seen yet
                    }
                } else {
                    Set<Class> ids = FirstRun.onLongPressIds.get(hook.getItemId());
                    if(ids == null || (hook.getActivityClass() != null && !ids.contains(hook.getActivityClass()))) {
                        return launchTime;                                                      // ID not long pressed yet, or not in this activity
                    }
                }
            }
            return when;
        } else if(hook.isOnItemClickHook()) {
            if(HookController.FirstRun.isFirstRun) {
                if(hook.getItemId() == -1) {
                    if(FirstRun.onItemClickIds.isEmpty()) {
                        return launchTime;                                                          // no item click seen yet
                    }
                } else {
                    // Item IDs here are adapter-view IDs, matching the keys onItemClick records.
                    Set<Class> ids = FirstRun.onItemClickIds.get(hook.getItemId());
                    if(ids == null || (hook.getActivityClass() != null && !ids.contains(hook.getActivityClass()))) {
                        return launchTime;                                          // ID not item clicked yet, or not in this activity
                    }
                }
            }
            return when;
        } else if(hook.isOnItemLongPressHook()) {
            if(HookController.FirstRun.isFirstRun) {
                if(hook.getItemId() == -1) {
                    if(FirstRun.onItemLongPressIds.isEmpty()) {
                        return launchTime;                                                          // no item long press seen yet
                    }
                } else {
                    Set<Class> ids = FirstRun.onItemLongPressIds.get(hook.getItemId());
                    if(ids == null || (hook.getActivityClass() != null && !ids.contains(hook.getActivityClass()))) {
                        return launchTime;                                              // ID not item long pressed yet, or not in this activity
                    }
                }
            }
            return when;
        } else if(hook.isOnMenuItemSelectedHook()) {
            if(HookController.FirstRun.isFirstRun) {
                if(hook.getItemId() == -1) {
                    if(FirstRun.onMenuItemSelectedIds.isEmpty()) {
                        return launchTime;                                                          // no menu item selected yet
                    }
                } else {
                    // Same rule for menu items, against the IDs recorded by onMenuItemSelected.
                    Set<Class> ids = FirstRun.onMenuItemSelectedIds.get(hook.getItemId());
                    if(ids == null || (hook.getActivityClass() != null && !ids.contains(hook.getActivityClass()))) {
                        return launchTime;                                              // ID not selected yet, or not in this activity
                    }
                }
            }
            return when;
        }
        
        // Any kind not matched above records from the given time.
        return when;
    }
    
    /**
     * Each hook takes hooksLock on its own, so a dispatch running on another thread can see only
     * part of the list activated.
     */
    public static void activateHooks(List<? extends Hook> hooks) {
        for(Hook h : hooks) {
            activateHook(h);
        }
    }
    
    // hooks
    static private Object hooksLock = new Object();
    /**
     * Not reassigned anywhere in this class, so every dispatcher and both mutators use this one
     * registry.
     */
    static private Hooks hooks = new Hooks();
    
    /**
     * Each hook is removed under its own lock acquisition, in list order.
     */
    public static void deactivateHooks(List<? extends Hook> hooks) {
        for(Hook h : hooks) {
            deactivateHook(h);
        }
    }
    
    /**
     * Per-thread flag: no value and false both mean "not inside a closure".
     */
    static private ThreadLocal<Boolean> insideInvoke = new ThreadLocal<Boolean>();

    // hooks
    public static class Hooks {
        // install
        public List<Hook> onOptInHooks = new ArrayList<Hook>();
        /**
         * Flat lists are dispatched in the order hooks were activated, and duplicates fire twice.
         */
        public List<Hook> onMarketImpressionHooks = new ArrayList<Hook>();
        public List<Hook> onMarketClickHooks = new ArrayList<Hook>();
        public List<Hook> onInstallHooks = new ArrayList<Hook>();
        public List<Hook> onUpdateHooks = new ArrayList<Hook>();
        
        public ArrayList<Hook> onOtherAppImpressionHooks = new ArrayList<Hook>();
        public ArrayList<Hook> onOtherAppInstallHooks = new ArrayList<Hook>();
        public ArrayList<Hook> onOtherAppUninstallHooks = new ArrayList<Hook>();

        public List<Hook> onInAppProductPurchaseHooks = new ArrayList<Hook>();
        public List<Hook> onInAppProductImpressionHooks = new ArrayList<Hook>();
        
        // lifecycle
        public List<Hook> onApplicationCreateHooks = new ArrayList<Hook>();
        public List<Hook> onActivityCreateHooks = new ArrayList<Hook>();
        public List<Hook> onActivityStartHooks = new ArrayList<Hook>();
        public List<Hook> onActivityStopHooks = new ArrayList<Hook>();
        public List<Hook> onCrashHooks = new ArrayList<Hook>();
        
        // enter
        public Map<Long,List<Hook>> onEnterMethodHooks = new HashMap<Long,List<Hook>>();
        
        // exception
        public Map<Long,List<Hook>> onExceptionMethodHooks = new HashMap<Long,List<Hook>>();
        
        // in-app
        public List<Hook> onLaunchHooks = new ArrayList<Hook>();
        public List<Hook> onWindowShownHooks = new ArrayList<Hook>();
        public List<Hook> onWindowHiddenHooks = new ArrayList<Hook>();
        public List<Hook> onNotificationShownHooks = new ArrayList<Hook>();
        public List<Hook> onNotificationClickHooks = new ArrayList<Hook>();
        public List<Hook> onTouchHooks = new ArrayList<Hook>();
        public List<Hook> onInputHooks = new ArrayList<Hook>();
        /**
         * Keyed by the view or menu item ID that the dispatchers look up; the item-click and
         * item-long-press maps use the adapter view's ID.
         */
        public Map<Integer,List<Hook>> onClickIdHooks = new HashMap<Integer,List<Hook>>();
        public Map<Integer,List<Hook>> onLongPressIdHooks = new HashMap<Integer,List<Hook>>();
        public Map<Integer,List<Hook>> onItemClickIdHooks = new HashMap<Integer,List<Hook>>();
        public Map<Integer,List<Hook>> onItemLongPressIdHooks = new HashMap<Integer,List<Hook>>();
        public Map<Integer,List<Hook>> onMenuItemSelectedIdHooks = new HashMap<Integer,List<Hook>>();
    }
    
    private static Hooks getHooks() {
        // Only the read of the reference happens under the lock; dispatchers copy the lists after
        // this returns.
        synchronized(hooksLock) {
            return hooks;
        }
    }
    
    /**
     * The first matching predicate in this chain decides where the hook is filed, so a hook that
     * answers true to several kinds lands in only one list.
     */
    private static void activateHook(Hook hook) {
        
        synchronized(hooksLock) {
            // get the data for the call
            Hooks hooks = HookController.hooks;
            
            // install
            if(hook.isOnEnterHook()) {
                long method = hook.getOnEnterMethodHash();
                long container = hook.getOnEnterContainerHash();
                // The list for a method hash is created on first use and shared by all hooks on
                // that method.
                if(!hooks.onEnterMethodHooks.containsKey(method)) hooks.onEnterMethodHooks.put(method, new ArrayList<Hook>());
                hooks.onEnterMethodHooks.get(method).add(hook);
                
                // Called on every activation for the method, not just the first, with the
                // container and method hashes.
                CodeController.activateOnEnter(container, method, true);
            } else if(hook.isOnApplicationCreateHook()) {
                hooks.onApplicationCreateHooks.add(hook);
            } else if(hook.isOnOtherAppImpressionHook()) {
                hooks.onOtherAppImpressionHooks.add(hook);
            } else if(hook.isOnOtherAppInstallHook()) {
                hooks.onOtherAppInstallHooks.add(hook);
            } else if(hook.isOnOtherAppUninstallHook()) {
                hooks.onOtherAppUninstallHooks.add(hook);
            } else if(hook.isOnInstallHook()) {
                hooks.onInstallHooks.add(hook);
            } else if(hook.isOnUpdateHook()) {
                hooks.onUpdateHooks.add(hook);
            } else if(hook.isOnInAppProductImpressionHook()) {
                hooks.onInAppProductImpressionHooks.add(hook);
            } else if(hook.isOnInAppProductPurchaseHook()) {
                hooks.onInAppProductPurchaseHooks.add(hook);
            } else if(hook.isOnOptInHook()) {
                hooks.onOptInHooks.add(hook);
            } else if(hook.isOnMarketImpressionHook()) {
                hooks.onMarketImpressionHooks.add(hook);
            } else if(hook.isOnMarketClickHook()) {
                hooks.onMarketClickHooks.add(hook);
            } else if(hook.isOnExceptionHook()) {
                long method = hook.getOnExceptionMethodHash();
                long container = hook.getOnExceptionContainerHash();
                // Mirrors the onEnter branch but files the hook under the exception method hash
                // and switches on exception instrumentation.
                if(!hooks.onExceptionMethodHooks.containsKey(method)) hooks.onExceptionMethodHooks.put(method, new ArrayList<Hook>());
                hooks.onExceptionMethodHooks.get(method).add(hook);
                
                CodeController.activateOnException(container, method, true);
            } else if(hook.isCrashHook()) {
                hooks.onCrashHooks.add(hook);
            } else if(hook.isOnActivityStartHook()) {
                hooks.onActivityStartHooks.add(hook);
            } else if(hook.isOnActivityStopHook()) {
                hooks.onActivityStopHooks.add(hook);
            } else if(hook.isOnActivityCreateHook()) {
                hooks.onActivityCreateHooks.add(hook);
            } else if(hook.isOnLaunchHook()) {
                hooks.onLaunchHooks.add(hook);
            } else if(hook.isOnNotificationShownHook()) {
                hooks.onNotificationShownHooks.add(hook);
            } else if(hook.isOnNotificationClickHook()) {
                hooks.onNotificationClickHooks.add(hook);
            } else if(hook.isOnWindowShownHook()) {
                hooks.onWindowShownHooks.add(hook);
            } else if(hook.isOnWindowHiddenHook()) {
                hooks.onWindowHiddenHooks.add(hook);
            } else if(hook.isOnTouchHook()) {
                hooks.onTouchHooks.add(hook);
            } else if(hook.isOnInputHook()) {
                hooks.onInputHooks.add(hook);
            } else if(hook.isOnClickHook()) {
                // Keyed by getItemId, so a hook with ID -1 is filed under key -1 and is dispatched
                // only when a view reports that ID.
                if(!hooks.onClickIdHooks.containsKey(hook.getItemId())) hooks.onClickIdHooks.put(hook.getItemId(), new ArrayList<Hook>());
                hooks.onClickIdHooks.get(hook.getItemId()).add(hook);
            } else if(hook.isOnLongPressHook()) {
                if(!hooks.onLongPressIdHooks.containsKey(hook.getItemId())) hooks.onLongPressIdHooks.put(hook.getItemId(), new ArrayList<Hook>());
                hooks.onLongPressIdHooks.get(hook.getItemId()).add(hook);
            } else if(hook.isOnItemClickHook()) {
                if(!hooks.onItemClickIdHooks.containsKey(hook.getItemId())) hooks.onItemClickIdHooks.put(hook.getItemId(), new ArrayList<Hook>());
                hooks.onItemClickIdHooks.get(hook.getItemId()).add(hook);
            } else if(hook.isOnItemLongPressHook()) {
                if(!hooks.onItemLongPressIdHooks.containsKey(hook.getItemId())) hooks.onItemLongPressIdHooks.put(hook.getItemId(), new ArrayList<Hook>());
                hooks.onItemLongPressIdHooks.get(hook.getItemId()).add(hook);
            } else if(hook.isOnMenuItemSelectedHook()) {
                if(!hooks.onMenuItemSelectedIdHooks.containsKey(hook.getItemId())) hooks.onMenuItemSelectedIdHooks.put(hook.getItemId(), new ArrayList<Hook>());
                hooks.onMenuItemSelectedIdHooks.get(hook.getItemId()).add(hook);
            }
        }
    }
    
    /**
     * ArrayList.remove(Object) drops the first equal element, so a hook activated twice stays
     * registered once after one deactivation.
     */
    private static void deactivateHook(Hook hook) {
        
        synchronized(hooksLock) {
            
            // get the data for the call
            Hooks hooks = HookController.hooks;
            
            // install
            if(hook.isOnEnterHook()) {
                long method = hook.getOnEnterMethodHash();
                long container = hook.getOnEnterContainerHash();
                List<Hook> list = hooks.onEnterMethodHooks.get(method);
                if(list != null) {
                    list.remove(hook);
                    // Instrumentation is switched off only when the last hook for a method hash
                    // goes. With two hooks on one method, removing one leaves it on.
                    if(list.isEmpty()) {
                        hooks.onEnterMethodHooks.remove(method);
                        
                        CodeController.activateOnEnter(container, method, false);                   
                   }
                }
            } else if(hook.isOnApplicationCreateHook()) {
                hooks.onApplicationCreateHooks.remove(hook);
            } else if(hook.isOnInstallHook()) {
                hooks.onInstallHooks.remove(hook);
            } else if(hook.isOnUpdateHook()) {
                hooks.onUpdateHooks.remove(hook);
            } else if(hook.isOnOtherAppInstallHook()) {
                hooks.onOtherAppInstallHooks.remove(hook);
            } else if(hook.isOnOtherAppUninstallHook()) {
                hooks.onOtherAppUninstallHooks.remove(hook);
            } else if(hook.isOnOtherAppImpressionHook()) {
                hooks.onOtherAppImpressionHooks.remove(hook);
            } else if(hook.isOnInAppProductImpressionHook()) {
                hooks.onInAppProductImpressionHooks.remove(hook);
            } else if(hook.isOnInAppProductPurchaseHook()) {
                hooks.onInAppProductPurchaseHooks.remove(hook);
            } else if(hook.isOnOptInHook()) {
                hooks.onOptInHooks.remove(hook);
            } else if(hook.isOnMarketImpressionHook()) {
                hooks.onMarketImpressionHooks.remove(hook);
            } else if(hook.isOnMarketClickHook()) {
                hooks.onMarketClickHooks.remove(hook);
            } else if(hook.isOnExceptionHook()) {
                long method = hook.getOnExceptionMethodHash();
                long container = hook.getOnExceptionContainerHash();
                // Same rule as onEnter: the exception method hash stays instrumented while any
                // hook remains for it.
                List<Hook> list = hooks.onExceptionMethodHooks.get(method);
                if(list != null) {
                    list.remove(hook);
                    if(list.isEmpty()) {
                        hooks.onExceptionMethodHooks.remove(method);
                        
                        CodeController.activateOnException(container, method, false);                   
                    }
                }
            } else if(hook.isCrashHook()) {
                hooks.onCrashHooks.remove(hook);
            } else if(hook.isOnLaunchHook()) {
                hooks.onLaunchHooks.remove(hook);
            } else if(hook.isOnActivityCreateHook()) {
                hooks.onActivityCreateHooks.remove(hook);
            } else if(hook.isOnActivityStartHook()) {
                hooks.onActivityStartHooks.remove(hook);
            } else if(hook.isOnActivityStopHook()) {
                hooks.onActivityStopHooks.remove(hook);
            } else if(hook.isOnNotificationShownHook()) {
                hooks.onNotificationShownHooks.remove(hook);
            } else if(hook.isOnNotificationClickHook()) {
                hooks.onNotificationClickHooks.remove(hook);
            } else if(hook.isOnWindowHiddenHook()) {
                hooks.onWindowHiddenHooks.remove(hook);
            } else if(hook.isOnWindowShownHook()) {
                hooks.onWindowShownHooks.remove(hook);
            } else if(hook.isOnInputHook()) {
                hooks.onInputHooks.remove(hook);
            } else if(hook.isOnTouchHook()) {
                hooks.onTouchHooks.remove(hook);
            } else if(hook.isOnClickHook()) {
                List<Hook> list = hooks.onClickIdHooks.get(hook.getItemId());
                // The ID's list stays in the map even when empty; a later event for that ID then
                // copies an empty list and fires nothing.
                if(list != null) list.remove(hook);
            } else if(hook.isOnLongPressHook()) {
                List<Hook> list = hooks.onLongPressIdHooks.get(hook.getItemId());
                if(list != null) list.remove(hook);
            } else if(hook.isOnItemClickHook()) {
                List<Hook> list = hooks.onItemClickIdHooks.get(hook.getItemId());
                if(list != null) list.remove(hook);
            } else if(hook.isOnItemLongPressHook()) {
                List<Hook> list = hooks.onItemLongPressIdHooks.get(hook.getItemId());
                if(list != null) list.remove(hook);
            } else if(hook.isOnMenuItemSelectedHook()) {
                List<Hook> list = hooks.onMenuItemSelectedIdHooks.get(hook.getItemId());
                if(list != null) list.remove(hook);
            }
        }
    }
    
    private static boolean isInsideInvokeHook() {
        // ThreadLocal.get returns null on a thread that never set the flag; the null test keeps
        // that from unboxing to an exception.
        return insideInvoke.get() != null && insideInvoke.get();
    }
    
    /**
     * Runs the hook's closure with the per-thread guard set. A hook without a closure is skipped
     * entirely. Any Throwable from the closure goes to hook.onError with the event timestamp. A
     * non-null result goes to hook.onResult after the try, where the outermost call has cleared
     * the guard, so exceptions from onResult reach the dispatcher.
     */
    private static void invokeHook(long timestamp, Hook hook, Object... args) {
        if(hook.getClosure() != null) {
            EventData result = null;
            // Read before the flag is set. For example, a click closure that makes another hook
            // fire on the same thread sees nested true in the inner call, so only the outer call
            // clears the flag.
            boolean nested = isInsideInvokeHook();
            try {
                result = null;
                HookController.insideInvoke.set(true);                  // tracked separately for each thread - used to prevent recursive loops from calling onEnter or onThrow
                // The varargs array from the dispatcher goes to the closure as it stands.
                result = hook.getClosure().getValue(args);
            } catch(Throwable error) {
                // The error is handed to the hook with the event timestamp and is not rethrown, so
                // the remaining hooks in the dispatcher's loop still run.
                hook.onError(timestamp, error);
            } finally {
                // The outermost call removes the entry rather than setting it to false;
                // isInsideInvokeHook treats a missing value as false. A nested call leaves it set.
                if (!nested) {
                    HookController.insideInvoke.remove();
                }
            }
            
            if(result != null) {
                // A null result is dropped silently, so closures that return null produce no
                // result call.
                hook.onResult(timestamp, result);
            }
        }
    }
}
