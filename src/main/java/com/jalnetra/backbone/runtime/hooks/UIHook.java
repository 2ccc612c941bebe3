/*
 * Holds the UI-event part of a hook's configuration. Each onXxx method marks one event kind with
 * its flag, records the activity class and item id for the activity-scoped events, wraps the typed
 * user closure in a HookClosure that casts entries of the positional argument array, and returns
 * addNextHook(). Unlike the exception wrappers, these pass the cast values straight to the closure
 * without installing a current 'this' through withThisGetValue. Flags are only ever set here, so
 * after configuring two event kinds on one hook both flags read true while only the later closure
 * is kept.
 */
package com.jalnetra.backbone.runtime.hooks;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;

import com.jalnetra.backbone.api.closures.OnActivityClosure;
import com.jalnetra.backbone.api.closures.OnClickClosure;
import com.jalnetra.backbone.api.closures.OnInputClosure;
import com.jalnetra.backbone.api.closures.OnItemClickClosure;
import com.jalnetra.backbone.api.closures.OnLaunchClosure;
import com.jalnetra.backbone.api.closures.OnMenuItemSelectedClosure;
import com.jalnetra.backbone.api.closures.OnNotificationActionClosure;
import com.jalnetra.backbone.api.closures.OnNotificationClosure;
import com.jalnetra.backbone.api.closures.OnTouchClosure;
import com.jalnetra.backbone.api.closures.OnWindowClosure;
import com.jalnetra.backbone.api.define.DefineHook;
import com.jalnetra.backbone.api.objects.EventData;
import com.jalnetra.backbone.api.objects.UserActionWindow;
import com.jalnetra.backbone.api.objects.UserInputAction;
import com.jalnetra.backbone.api.objects.UserLaunchAction;
import com.jalnetra.backbone.api.objects.UserNotification;
import com.jalnetra.backbone.api.objects.UserNotificationAction;
import com.jalnetra.backbone.api.objects.UserTouchAction;

/**
 * Class used to contain probe configuration for a probed method
 */
public abstract class UIHook extends EnterHook {
    /**
     * One flag per event kind; the matching onXxx method sets it to true and nothing in this class
     * sets it back to false.
     */
    private boolean isOnLaunchHook;
    private boolean isOnActivityCreateHook;
    private boolean isOnActivityStartHook;
    private boolean isOnActivityStopHook;
    private boolean isOnWindowShownHook;
    private boolean isOnWindowHiddenHook;
    private boolean isOnNotificationShownHook;
    private boolean isOnNotificationClickHook;
    private boolean isOnTouchHook;
    private boolean isOnInputHook;
    private boolean isOnClickHook;
    private boolean isOnItemLongPressHook;
    private boolean isOnItemClickHook;
    private boolean isOnMenuItemSelectedHook;
    private boolean isOnLongPressHook;
    /**
     * Starts at -1; only onMenuItemSelected, onItemClick, onItemLongPress, onClick and onLongPress
     * replace it, so hooks for any other event report -1 from getItemId.
     */
    private int itemId = -1;
    /**
     * Stays null unless one of those same five methods stores the caller's activity class.
     */
    private Class<? extends Activity> activityClass;

    public boolean isOnLaunchHook() {
        return isOnLaunchHook;
    }

    public boolean isOnActivityCreateHook() {
        return isOnActivityCreateHook;
    }

    public boolean isOnActivityStartHook() {
        return isOnActivityStartHook;
    }

    public boolean isOnActivityStopHook() {
        return isOnActivityStopHook;
    }

    public boolean isOnWindowShownHook() {
        return isOnWindowShownHook;
    }

    public boolean isOnWindowHiddenHook() {
        return isOnWindowHiddenHook;
    }

    public boolean isOnNotificationShownHook() {
        return isOnNotificationShownHook;
    }

    public boolean isOnNotificationClickHook() {
        return isOnNotificationClickHook;
    }

    public boolean isOnTouchHook() {
        return isOnTouchHook;
    }

    public boolean isOnInputHook() {
        return isOnInputHook;
    }

    public boolean isOnClickHook() {
        return isOnClickHook;
    }

    public boolean isOnItemClickHook() {
        return isOnItemClickHook;
    }

    public boolean isOnMenuItemSelectedHook() {
        return isOnMenuItemSelectedHook;
    }

    public boolean isOnLongPressHook() {
        return isOnLongPressHook;
    }

    public boolean isOnItemLongPressHook() {
        return isOnItemLongPressHook;
    }

    public int getItemId() {
        return itemId;
    }

    public Class<? extends Activity> getActivityClass() {
        return activityClass;
    }

    /**
     * closureArgs[0] must be an Activity; the cast is checked, so any other object makes getValue
     * throw ClassCastException to its caller.
     */
    @Override
    public DefineHook onActivityStart(final OnActivityClosure closure) {
        isOnActivityStartHook = true;
        // A null closure leaves the inherited closure field null while the flag above stays set.
        this.closure = closure == null ? null : new HookClosure() {
            public EventData getValue(Object[] closureArgs) throws Exception {
                return closure.getValue((Activity) closureArgs[0]);
            }
        };
        return addNextHook();
    }

    @Override
    public DefineHook onActivityStop(final OnActivityClosure closure) {
        isOnActivityStopHook = true;
        this.closure = closure == null ? null : new HookClosure() {
            public EventData getValue(Object[] closureArgs) throws Exception {
                return closure.getValue((Activity) closureArgs[0]);
            }
        };
        return addNextHook();
    }

    /**
     * Same single-Activity layout as onActivityStart and onActivityStop; only the flag that is set
     * differs.
     */
    @Override
    public DefineHook onActivityCreate(final OnActivityClosure closure) {
        isOnActivityCreateHook = true;
        this.closure = closure == null ? null : new HookClosure() {
            public EventData getValue(Object[] closureArgs) throws Exception {
                return closure.getValue((Activity) closureArgs[0]);
            }
        };
        return addNextHook();
    }

    /**
     * Window events read one UserActionWindow from closureArgs[0]; onWindowHidden builds the same
     * wrapper under a different flag.
     */
    @Override
    public DefineHook onWindowShown(final OnWindowClosure closure) {
        isOnWindowShownHook = true;
        this.closure = closure == null ? null : new HookClosure() {
            public EventData getValue(Object[] closureArgs) throws Exception {
                return closure.getValue((UserActionWindow) closureArgs[0]);
            }
        };
        return addNextHook();
    }

    @Override
    public DefineHook onWindowHidden(final OnWindowClosure closure) {
        isOnWindowHiddenHook = true;
        this.closure = closure == null ? null : new HookClosure() {
            public EventData getValue(Object[] closureArgs) throws Exception {
                return closure.getValue((UserActionWindow) closureArgs[0]);
            }
        };
        return addNextHook();
    }

    /**
     * Reads the activity from closureArgs[0] and the MenuItem from closureArgs[1]; A erases to
     * Activity, so the cast checks against Activity only, not against the stored activityClass.
     */
    @Override
    public <A extends Activity> DefineHook onMenuItemSelected(Class<A> activityClass, int itemId, final OnMenuItemSelectedClosure<A> closure) {
        isOnMenuItemSelectedHook = true;
        this.itemId = itemId;
        this.activityClass = activityClass;
        this.closure = closure == null ? null : new HookClosure() {
            public EventData getValue(Object[] closureArgs) throws Exception {
                return closure.getValue((A) closureArgs[0], (MenuItem) closureArgs[1]);
            }
        };
        return addNextHook();
    }

    /**
     * Item clicks expect five entries: activity, View, an Object at index 2 passed on without a
     * cast, an Integer at index 3 and a second View at index 4; for example {act, v1, obj, 3, v2}
     * reaches the closure in that order.
     */
    @Override
    public <A extends Activity> DefineHook onItemClick(Class<A> activityClass, int itemId, final OnItemClickClosure<A> closure) {
        isOnItemClickHook = true;
        this.itemId = itemId;
        this.activityClass = activityClass;
        this.closure = closure == null ? null : new HookClosure() {
            public EventData getValue(Object[] closureArgs) throws Exception {
                return closure.getValue((A) closureArgs[0], (View) closureArgs[1], closureArgs[2], (Integer) closureArgs[3], (View) closureArgs[4]);
            }
        };
        return addNextHook();
    }

    /**
     * Item long presses reuse OnItemClickClosure with the same five-entry layout; only the flag
     * that is set differs.
     */
    @Override
    public <A extends Activity> DefineHook onItemLongPress(Class<A> activityClass, int itemId, final OnItemClickClosure<A> closure) {
        isOnItemLongPressHook = true;
        this.itemId = itemId;
        this.activityClass = activityClass;
        this.closure = closure == null ? null : new HookClosure() {
            public EventData getValue(Object[] closureArgs) throws Exception {
                return closure.getValue((A) closureArgs[0], (View) closureArgs[1], closureArgs[2], (Integer) closureArgs[3], (View) closureArgs[4]);
            }
        };
        return addNextHook();
    }

    /**
     * Clicks use a two-entry layout, activity then View; the two field writes above have no order
     * dependency.
     */
    @Override
    public <A extends Activity> DefineHook onClick(Class<A> activityClass, int itemId, final OnClickClosure<A> closure) {
        isOnClickHook = true;
        this.activityClass = activityClass;
        this.itemId = itemId;
        this.closure = closure == null ? null : new HookClosure() {
            public EventData getValue(Object[] closureArgs) throws Exception {
                return closure.getValue((A) closureArgs[0], (View) closureArgs[1]);
            }
        };
        return addNextHook();
    }

    /**
     * Same layout as onClick, recorded under the long-press flag.
     */
    @Override
    public <A extends Activity> DefineHook onLongPress(Class<A> activityClass, int itemId, final OnClickClosure<A> closure) {
        isOnLongPressHook = true;
        this.activityClass = activityClass;
        this.itemId = itemId;
        this.closure = closure == null ? null : new HookClosure() {
            public EventData getValue(Object[] closureArgs) throws Exception {
                return closure.getValue((A) closureArgs[0], (View) closureArgs[1]);
            }
        };
        return addNextHook();
    }

    /**
     * Input events read one UserInputAction from closureArgs[0] with a checked cast.
     */
    @Override
    public DefineHook onInput(final OnInputClosure closure) {
        isOnInputHook = true;
        this.closure = closure == null ? null : new HookClosure() {
            public EventData getValue(Object[] closureArgs) throws Exception {
                return closure.getValue((UserInputAction) closureArgs[0]);
            }
        };
        return addNextHook();
    }

    /**
     * Touch events read one UserTouchAction from closureArgs[0] with a checked cast.
     */
    @Override
    public DefineHook onTouch(final OnTouchClosure closure) {
        isOnTouchHook = true;
        this.closure = closure == null ? null : new HookClosure() {
            public EventData getValue(Object[] closureArgs) throws Exception {
                return closure.getValue((UserTouchAction) closureArgs[0]);
            }
        };
        return addNextHook();
    }

    /**
     * Notification display reads one UserNotification from closureArgs[0].
     */
    @Override
    public DefineHook onNotificationShown(final OnNotificationClosure closure) {
        isOnNotificationShownHook = true;
        this.closure = closure == null ? null : new HookClosure() {
            public EventData getValue(Object[] closureArgs) throws Exception {
                return closure.getValue((UserNotification) closureArgs[0]);
            }
        };
        return addNextHook();
    }

    /**
     * Sets the flag read by isOnNotificationClickHook; this class has no separate flag for
     * notification actions.
     */
    @Override
    public DefineHook onNotificationAction(final OnNotificationActionClosure closure) {
        isOnNotificationClickHook = true;
        this.closure = closure == null ? null : new HookClosure() {
            public EventData getValue(Object[] closureArgs) throws Exception {
                return closure.getValue((UserNotificationAction) closureArgs[0]);
            }
        };
        return addNextHook();
    }

    /**
     * Launch events read a UserLaunchAction from closureArgs[0] and set the flag read by
     * isOnLaunchHook.
     */
    @Override
    public DefineHook onLaunch(final OnLaunchClosure closure) {
        isOnLaunchHook = true;
        this.closure = closure == null ? null : new HookClosure() {
            public EventData getValue(Object[] closureArgs) throws Exception {
                return closure.getValue((UserLaunchAction) closureArgs[0]);
            }
        };
        return addNextHook();
    }

}
