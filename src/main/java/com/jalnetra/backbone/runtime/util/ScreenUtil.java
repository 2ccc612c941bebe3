/*
 * Computes on-screen rectangles in pixels: the full display, and the visible part of a view,
 * widget, window or activity clipped to it. The widget, window and activity overloads reduce their
 * argument to a View and call the View overload. A null widget or activity, or a view lying wholly
 * off screen, gives an empty Rect.
 */
package com.jalnetra.backbone.runtime.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.jalnetra.backbone.api.objects.UserActionWidget;
import com.jalnetra.backbone.api.objects.UserActionWindow;
import com.jalnetra.backbone.runtime.RT;

public class ScreenUtil {
    public static Rect getScreenRect() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WindowManager windowManager = (WindowManager) RT.getApplication()
                    .getSystemService(Context.WINDOW_SERVICE);

            Point p = new Point();
            // getRealSize, available from API 17, fills the point with the full display width and
            // height.
            windowManager.getDefaultDisplay().getRealSize(p);

            return new Rect(0, 0, p.x, p.y);
        } else {
            return new Rect(0, 0,
                    RT.getApplication().getResources().getDisplayMetrics().widthPixels,
                    RT.getApplication().getResources().getDisplayMetrics().heightPixels);
        }
    }

    public static Rect getScreenRect(View widgetView) {
        int[] location = new int[2];
        widgetView.getLocationOnScreen(location);

        int x = location[0];
        int y = location[1];

        Rect widgetRect = new Rect(x, y, x + widgetView.getWidth(), y + widgetView.getHeight());

        // intersect clips widgetRect in place; for example, a 200x100 view at (-50, 20) on a
        // 1080x1920 screen becomes (0, 20)-(150, 120).
        if (widgetRect.intersect(getScreenRect())) {
            return widgetRect;
        } else {
            return new Rect();
        }
    }

    public static Rect getScreenRect(UserActionWidget widget) {
        if (widget == null) {
            return new Rect();
        } else {
            // When the widget has an item view, that view is measured instead of the widget's own
            // view.
            View view = widget.getItemView();
            if (view != null) {
                return getScreenRect(view);
            }
            return getScreenRect(widget.getView());
        }
    }

    public static Rect getScreenRect(UserActionWindow window) {
        return getScreenRect(window.getWindowView());
    }

    public static Rect getScreenRect(Activity activity) {
        if (activity == null) {
            return new Rect();
        } else {
            return getScreenRect(activity.getWindow().getDecorView());
        }
    }

}
