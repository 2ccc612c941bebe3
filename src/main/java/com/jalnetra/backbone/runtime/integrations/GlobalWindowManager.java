/*
 * Registers one set of activity lifecycle callbacks. Each activity's creation, start and stop go
 * to HookController, and on start and stop its decor view is also reported as a window shown or
 * hidden. A running count of started activities makes the start that lifts it from zero a launch.
 * Popups are remembered weakly so that WindowUserInteractionIntercept can tell a popup's view from
 * other added windows.
 */
package com.jalnetra.backbone.runtime.integrations;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import com.jalnetra.backbone.api.objects.UserActionWindow;
import com.jalnetra.backbone.api.objects.UserLaunchAction;
import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.hooks.HookController;
import com.jalnetra.backbone.runtime.util.RuntimeLog;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Follows the activities of the app and hands their lifecycle and windows to HookController. The
 * first activity started while none is started is a launch.
 */
public class GlobalWindowManager {
    /**
     * A weak set: the values are always TRUE, and popups drop out once nothing else holds them.
     * The map's own lock guards both writer and reader.
     */
    private static final Map<PopupWindow, Boolean> popupWindows = new WeakHashMap<PopupWindow, Boolean>();
    /**
     * Goes up in onActivityStarted and down in onActivityStopped, so it is zero while no activity
     * is started.
     */
    private static int startedActivities;

    public static void init() {
        RT.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                HookController.onActivityCreated(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                try {
                    // A failed interception is only logged, so the start, launch and window
                    // reports below still happen.
                    WindowUserInteractionIntercept.interceptActivity(activity);
                } catch (Throwable t) {
                    RuntimeLog.wtf("GlobalWindowManager", t);
                }
                HookController.onActivityStarted(activity);
                // The post-increment compares the old count. With none started, 0 == 0 fires the
                // launch and the count becomes 1. A second activity started before the first stops
                // sees 1, so no launch is reported.
                if (startedActivities++ == 0) {
                    HookController.onLaunched(new UserLaunchAction(activity));
                }
                HookController.onWindowShown(getActivityWindow(activity));
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
                // Reversed from the start order: the window is reported hidden before the activity
                // stop.
                HookController.onWindowHidden(getActivityWindow(activity));
                HookController.onActivityStopped(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    static UserActionWindow getActivityWindow(Activity activity) {
        // Builds a fresh UserActionWindow on each call, with the decor view as the window's root.
        return new UserActionWindow(activity, UserActionWindow.ACTIVITY_TYPE, activity.getWindow().getDecorView());
    }

    /**
     * Remembers the popup, so that its window counts as a popup when it is added.
     */
    public static void onPopupWindowCreated(PopupWindow popupWindow) {
        synchronized (popupWindows) {
            popupWindows.put(popupWindow, Boolean.TRUE);
        }
    }

    /**
     * Matches when the view is the root of a remembered popup's content view. Popups without
     * content are skipped.
     */
    static boolean isPopupWindowView(View view) {
        synchronized (popupWindows) {
            for (PopupWindow popupWindow : popupWindows.keySet()) {
                View content = popupWindow.getContentView();
                if (content != null && content.getRootView() == view) {
                    return true;
                }
            }
        }
        return false;
    }
}
