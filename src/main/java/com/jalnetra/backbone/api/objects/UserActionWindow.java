/*
 * Describes a window the user interacts with, tagged by one of five type codes, and reads context
 * and size from its root view.
 */
package com.jalnetra.backbone.api.objects;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.view.View;

import com.jalnetra.backbone.api.Api;
import com.jalnetra.backbone.api.runtime.RuntimeHolder;

@Keep
public class UserActionWindow {
    /**
     * Type codes 0 to 4 for the type field; the constructor does not check that its argument is
     * one of them.
     */
    public static final int     ACTIVITY_TYPE = 0;
    public static final int     DIALOG_TYPE = 1;
    public static final int     POPUP_TYPE = 2;
    public static final int     OVERLAY_TYPE = 3;
    public static final int     TOAST_TYPE = 4;

    private final Activity activity;
    private final int type;
    private final View windowView;

    public UserActionWindow(Activity activity,int type, View windowView) {
        this.activity = activity;
        this.type = type;
        this.windowView = windowView;
        // Runs after all three fields are assigned, so the runtime receives a fully built window;
        // its return value is discarded.
        Api.identifier(this);
    }

    public Context getContext() {
        return windowView.getContext();
    }

    public Activity getActivity() {
        return activity;
    }

    public int getType() {
        return type;
    }

    public View getWindowView() {
        return windowView;
    }

    /**
     * Reads the view's current layout size at call time, so it can differ from the size when the
     * window was built.
     */
    public int getHeight() {
        return windowView.getHeight();
    }

    public int getWidth() {
        return windowView.getWidth();
    }

    public int getIMEHeight() {
        return RuntimeHolder.get().getIMEHeight();
    }

    @Override
    public String toString() {
        return RuntimeHolder.get().identifier(this);
    }
}
