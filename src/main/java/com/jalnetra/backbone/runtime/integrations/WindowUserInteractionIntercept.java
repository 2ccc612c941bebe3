/*
 * Reports user activity in the app's windows to HookController. Windows added through
 * addWindowManagerView are classed as toast, popup, dialog or overlay, reported shown, and
 * reported hidden on removal. interceptActivity wraps an activity window's callback in a proxy
 * that inspects touch, key and menu calls before passing each on. A touch is matched at its down
 * point to the deepest clickable or item view. On release it becomes a tap, long tap or swipe, and
 * a still touch can also become an item, long press or click event.
 */
package com.jalnetra.backbone.runtime.integrations;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.jalnetra.backbone.api.objects.UserActionWidget;
import com.jalnetra.backbone.api.objects.UserActionWindow;
import com.jalnetra.backbone.api.objects.UserInputAction;
import com.jalnetra.backbone.api.objects.UserTouchAction;
import com.jalnetra.backbone.runtime.hooks.HookController;
import com.jalnetra.backbone.runtime.util.RuntimeLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Turns what the user does in the app's windows into HookController's touch, click, long press,
 * item, menu and input events, and keeps the height of the soft keyboard.
 */
public class WindowUserInteractionIntercept {
    /**
     * Every intercepted activity writes this on each of its layouts, so it holds the last computed
     * value and is 0 when nothing covers the bottom.
     */
    public static int IMEHeight;

    /**
     * Weak keys on the added view let removeWindowManagerView find the same UserActionWindow that
     * was reported shown.
     */
    private static final Map<View, UserActionWindow> windows = new WeakHashMap<View, UserActionWindow>();

    /**
     * Adds the view to the window manager, as the call it replaces did, and reports the window.
     */
    public static void addWindowManagerView(WindowManager windowManager, View view, ViewGroup.LayoutParams params) {
        // The view is added first, so if addView throws, nothing is stored or reported.
        windowManager.addView(view, params);
        UserActionWindow window = new UserActionWindow(getActivity(view.getContext()), getType(view, params), view);
        synchronized (windows) {
            windows.put(view, window);
        }
        HookController.onWindowShown(window);
    }

    public static void removeWindowManagerView(WindowManager windowManager, View view) {
        windowManager.removeView(view);
        UserActionWindow window;
        synchronized (windows) {
            window = windows.remove(view);
        }
        // A view that did not come through addWindowManagerView has no entry, so no hidden event
        // is sent for it.
        if (window != null) {
            HookController.onWindowHidden(window);
        }
    }

    private static int getType(View view, ViewGroup.LayoutParams params) {
        // Params that are not WindowManager.LayoutParams give type 0. That type falls through to
        // overlay unless the view belongs to a known popup. Sub-window types count as popups, and
        // TYPE_APPLICATION as a dialog.
        int type = params instanceof WindowManager.LayoutParams ? ((WindowManager.LayoutParams) params).type : 0;
        if (type == WindowManager.LayoutParams.TYPE_TOAST) {
            return UserActionWindow.TOAST_TYPE;
        } else if (GlobalWindowManager.isPopupWindowView(view) || (type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW
                && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW)) {
            return UserActionWindow.POPUP_TYPE;
        } else if (type == WindowManager.LayoutParams.TYPE_APPLICATION) {
            return UserActionWindow.DIALOG_TYPE;
        }
        return UserActionWindow.OVERLAY_TYPE;
    }

    private static Activity getActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity appears. A chain ending in a context
        // that is no wrapper yields null, and the window then has no activity.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Puts an interceptor in front of the activity window's callback, once, and follows the
     * keyboard's height in that window.
     */
    static void interceptActivity(Activity activity) {
        Window window = activity.getWindow();
        Window.Callback callback = window.getCallback();
        // A proxy here means the window is already wrapped. Wrapping again on a later start would
        // report each event twice and add a second layout listener.
        if (callback == null || Proxy.isProxyClass(callback.getClass())) {
            return;
        }
        // The original callback is kept inside the interceptor and still receives every call.
        window.setCallback((Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
                new Class[]{Window.Callback.class},
                new CallbackInterceptor(GlobalWindowManager.getActivityWindow(activity), callback)));

        final View decorView = window.getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            decorView.getWindowVisibleDisplayFrame(visible);
            // Whatever lies below the visible frame is taken as keyboard. A root 1920 high with
            // visible bottom 1200 gives 720, and a negative difference is clamped to 0.
            IMEHeight = Math.max(0, decorView.getRootView().getHeight() - visible.bottom);
        });
    }

    /**
     * One per intercepted activity window. The down fields carry a gesture's start from
     * ACTION_DOWN to ACTION_UP, so gestures are tracked one at a time.
     */
    private static class CallbackInterceptor implements InvocationHandler {
        private final UserActionWindow window;
        private final Window.Callback callback;
        private int downX;
        private int downY;
        private long downTime;

        CallbackInterceptor(UserActionWindow window, Window.Callback callback) {
            this.window = window;
            this.callback = callback;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                // Only these three method names are inspected; every other callback method goes
                // straight through.
                switch (method.getName()) {
                    case "dispatchTouchEvent":
                        onTouchEvent((MotionEvent) args[0]);
                        break;
                    case "dispatchKeyEvent":
                        // Only key releases count, so a press and release give one input event.
                        // The flag tells whether the key was Back.
                        if (((KeyEvent) args[0]).getAction() == KeyEvent.ACTION_UP) {
                            HookController.onInput(new UserInputAction(window,
                                    ((KeyEvent) args[0]).getKeyCode() == KeyEvent.KEYCODE_BACK));
                        }
                        break;
                    case "onMenuItemSelected":
                        // The menu shows no view of its own here: the window stands for it.
                        HookController.onMenuItemSelected(new UserTouchAction(window, new UserActionWidget(window.getWindowView(), -1, null),
                                UserTouchAction.MENU_ITEM_SELECT_KIND, 0, 0, 0, 0), (MenuItem) args[1]);
                        break;
                }
            } catch (Throwable t) {
                // Reporting failures are logged and never stop the call from reaching the app's
                // callback.
                RuntimeLog.wtf("WindowUserInteractionIntercept", t);
            }
            try {
                // The app's callback runs after reporting, and its return value, such as whether a
                // touch was consumed, comes back unchanged.
                return method.invoke(callback, args);
            } catch (InvocationTargetException e) {
                // Unwrapping lets the app's own exception reach the caller as if no proxy stood in
                // between.
                throw e.getCause();
            }
        }

        private void onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = (int) event.getX();
                downY = (int) event.getY();
                downTime = event.getEventTime();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                View root = window.getWindowView();
                int x = (int) event.getX();
                int y = (int) event.getY();
                // A touch has moved when the straight distance from down to up exceeds the touch
                // slop. With a slop of 24, a drift of (15, 20) measures 25 and counts as a swipe.
                boolean moved = Math.hypot(x - downX, y - downY) > ViewConfiguration.get(root.getContext()).getScaledTouchSlop();
                // A long press is judged only by the time held, against the system long press
                // timeout.
                boolean longPress = event.getEventTime() - downTime >= ViewConfiguration.getLongPressTimeout();

                // The target is found at the down point, so a swipe is credited to where it began.
                View target = findTarget(root, downX, downY);
                AdapterView<?> adapterView = target != null && target.getParent() instanceof AdapterView
                        ? (AdapterView<?>) target.getParent() : null;
                // Outside an AdapterView the position stays -1.
                int position = adapterView != null ? adapterView.getPositionForView(target) : -1;
                UserActionWidget widget = adapterView != null ? new UserActionWidget(adapterView, position, target)
                        : new UserActionWidget(target != null ? target : root, -1, null);

                // Every completed touch is reported first, whatever it hit. The events below
                // follow only for a touch that did not move and hit a target.
                HookController.onTouch(new UserTouchAction(window, widget,
                        moved ? UserTouchAction.SWIPE_KIND : longPress ? UserTouchAction.LONG_TAP_KIND : UserTouchAction.TAP_KIND,
                        downX, downY, x, y));
                if (moved || target == null) {
                    return;
                }
                // Items are reported whether or not the item view is clickable, since findTarget
                // accepts any direct child of an AdapterView.
                if (adapterView != null) {
                    if (longPress) {
                        HookController.onItemLongPress(new UserTouchAction(window, widget, UserTouchAction.ITEM_LONG_PRESS_KIND,
                                downX, downY, x, y), adapterView, adapterView.getAdapter(), position, target);
                    } else {
                        HookController.onItemClick(new UserTouchAction(window, widget, UserTouchAction.ITEM_CLICK_KIND,
                                downX, downY, x, y), adapterView, adapterView.getAdapter(), position, target);
                    }
                } else if (longPress && target.isLongClickable()) {
                    HookController.onLongPress(new UserTouchAction(window, widget, UserTouchAction.LONG_PRESS_KIND,
                            downX, downY, x, y), target);
                } else if (!longPress && target.isClickable()) {
                    HookController.onClick(new UserTouchAction(window, widget, UserTouchAction.CLICK_KIND,
                            downX, downY, x, y), target);
                }
            }
        }
    }

    /**
     * The deepest visible view at the point (in window coordinates) that takes clicks or is an
     * adapter item, or null.
     */
    private static View findTarget(View view, int x, int y) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Bounds are half-open: a view at x 0 with width 100 covers 0 through 99.
        if (x < location[0] || y < location[1] || x >= location[0] + view.getWidth() || y >= location[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are tried last to first, so the later-added child, which is drawn on top,
            // wins where children overlap.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = findTarget(group.getChildAt(i), x, y);
                if (found != null) {
                    return found;
                }
            }
        }
        // When no child matches, the view itself is returned only if it takes clicks or is an
        // adapter item. Otherwise the search goes on with its parent's other children.
        return view.isClickable() || view.isLongClickable() || view.getParent() instanceof AdapterView ? view : null;
    }
}
