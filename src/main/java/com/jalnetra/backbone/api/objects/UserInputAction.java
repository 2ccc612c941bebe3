/*
 * Pairs a window with a flag telling whether the input came from the back key.
 */
package com.jalnetra.backbone.api.objects;

import android.app.Activity;
import android.support.annotation.Keep;

import com.jalnetra.backbone.api.runtime.RuntimeHolder;

@Keep
public class UserInputAction {
    private final UserActionWindow window;
    private final boolean isBackKey;

    public UserInputAction(UserActionWindow window,boolean isBackKey) {
        this.window = window;
        this.isBackKey = isBackKey;
    }

    public UserActionWindow getWindow() {
        return window;
    }

    /**
     * Delegates to the window, which must not be null, and returns null when the window holds no
     * activity.
     */
    public Activity getActivity() {
        return window.getActivity();
    }

    public boolean isBackKey() {
        return isBackKey;
    }

    @Override
    public String toString() {
        return RuntimeHolder.get().identifier(this);
    }
}
