/*
 * Records a named action on a notification together with the activity involved; the string form
 * comes from the runtime.
 */
package com.jalnetra.backbone.api.objects;

import android.app.Activity;
import android.support.annotation.Keep;

import com.jalnetra.backbone.api.runtime.RuntimeHolder;

@Keep
public class UserNotificationAction {
    /**
     * Fixed action names that callers can compare with getName using equals.
     */
    public static final String DELETE_ACTION_NAME = "__DELETE";
    public static final String CONTENT_ACTION_NAME = "__CONTENT";

    private final Activity activity;
    private final UserNotification notification;
    private final String name;

    /**
     * Activity and name are stored as given, with no null checks.
     */
    public UserNotificationAction(UserNotification notification, Activity activity, String name) {
        this.notification = notification;
        this.name = name;
        this.activity = activity;
    }

    public UserNotification getNotification() {
        return notification;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return RuntimeHolder.get().identifier(this);
    }
}
