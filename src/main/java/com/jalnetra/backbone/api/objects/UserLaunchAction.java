/*
 * Holds the activity that an app launch went into, for the launch hooks.
 */
package com.jalnetra.backbone.api.objects;

import android.app.Activity;
import android.support.annotation.Keep;

import com.jalnetra.backbone.api.runtime.RuntimeHolder;

/**
 * The app was launched into an activity.
 */
@Keep
public class UserLaunchAction {
    private final Activity activity;

    public UserLaunchAction(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public String toString() {
        // Returns the identifier that RuntimeHolder's runtime gives this object, not anything
        // taken from the activity.
        return RuntimeHolder.get().identifier(this);
    }
}
