/*
 * Describes one user gesture: its window, optional widget, kind code and two coordinate pairs,
 * reading the activity through the window and the view id through the widget.
 */
package com.jalnetra.backbone.api.objects;

import android.app.Activity;
import android.support.annotation.Keep;

import com.jalnetra.backbone.api.runtime.RuntimeHolder;

@Keep
public class UserTouchAction {
    /**
     * Kind codes run 0 to 7, but TAP_KIND is 0 and SWIPE_KIND 1, so declaration order is not
     * numeric order; the constructor accepts any int.
     */
    public static final int SWIPE_KIND  = 1;
    public static final int TAP_KIND  = 0;
    public static final int LONG_TAP_KIND = 2;
    public static final int ITEM_LONG_PRESS_KIND = 3;
    public static final int LONG_PRESS_KIND = 4;
    public static final int MENU_ITEM_SELECT_KIND = 5;
    public static final int ITEM_CLICK_KIND = 6;
    public static final int CLICK_KIND = 7;

    private final UserActionWindow window;
    private final UserActionWidget widget;
    private final int kind;
    private final int x1;
    private final int y1;
    private final int x2;
    private final int y2;

    public UserTouchAction(UserActionWindow window,UserActionWidget widget,int kind, int x1, int y1, int x2, int y2) {
        this.window = window;
        this.kind = kind;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.widget = widget;
    }

    /**
     * Throws when window is null, since it calls window.getActivity without a check.
     */
    public Activity getActivity() {
        return window.getActivity();
    }

    /**
     * Gives the activity's runtime class, a concrete subclass rather than Activity itself, or null
     * when the window has no activity.
     */
    public Class<?> getActivityClass(){
        return null != getActivity() ?
                getActivity().getClass()
                :
                null;
    }

    public UserActionWindow getWindow() {
        return window;
    }

    /**
     * Null when no widget was given; otherwise the widget's id text, which is itself null when
     * that widget has no view.
     */
    public String getViewIdText() {
        return null!=widget ? widget.getViewIdText() : null;
    }

    public UserActionWidget getWidget() {
        return widget;
    }

    public int getX1() {
        return x1;
    }

    public int getY1() {
        return y1;
    }

    public int getX2() {
        return x2;
    }

    public int getY2() {
        return y2;
    }

    public int getKind() {
        return kind;
    }

    @Override
    public String toString() {
        return RuntimeHolder.get().identifier(this);
    }
}
