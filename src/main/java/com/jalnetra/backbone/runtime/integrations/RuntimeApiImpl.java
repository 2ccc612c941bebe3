/*
 * Turns UI objects, notification and store data, touch and key events, and exceptions into short
 * identifier strings and readable text, and reports facts about the app, device, process and
 * thread through the Runtime interface. init creates a single instance and registers it with
 * RuntimeHolder; get returns it. identifier and getViewText check the runtime type of their
 * argument and pass it to the matching asAnonymized* overload. Those overloads build strings from
 * the resource entry names of view ids and from the resource names of displayed text, which come
 * from one shared AppStringResources. When no name is found they fall back to AnonymizedText or to
 * fixed words such as "unknown". Window names are cached per window view, and touch positions and
 * swipe directions are reduced to Gravity bits and then written out as words.
 */
package com.jalnetra.backbone.runtime.integrations;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.MenuPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnetra.backbone.api.objects.AppInfo;
import com.jalnetra.backbone.api.objects.EventData;
import com.jalnetra.backbone.api.objects.InAppProduct;
import com.jalnetra.backbone.api.objects.Market;
import com.jalnetra.backbone.api.objects.MarketReferrer;
import com.jalnetra.backbone.api.objects.UserActionWidget;
import com.jalnetra.backbone.api.objects.UserActionWindow;
import com.jalnetra.backbone.api.objects.UserInputAction;
import com.jalnetra.backbone.api.objects.UserLaunchAction;
import com.jalnetra.backbone.api.objects.UserNotification;
import com.jalnetra.backbone.api.objects.UserNotificationAction;
import com.jalnetra.backbone.api.objects.UserTouchAction;
import com.jalnetra.backbone.api.runtime.RuntimeHolder;
import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.UserClass;
import com.jalnetra.backbone.runtime.hooks.ReflectionApiImpl;
import com.jalnetra.backbone.runtime.network.AnonymizedText;
import com.jalnetra.backbone.runtime.network.EventDataImpl;
import com.jalnetra.backbone.runtime.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RuntimeApiImpl extends ReflectionApiImpl implements com.jalnetra.backbone.api.runtime.Runtime{
    /**
     * Every lookup from displayed text or a content description to a resource name goes through
     * this one instance, as does the anonymous() text path; setProbesStrings hands it its list.
     */
    private AppStringResources stringResources = new AppStringResources();
    /**
     * init sets this once and get returns it; it stays null until init has run.
     */
    private static RuntimeApiImpl runtime;
    /**
     * Maps the identity hash of a window's root view to the first identifier computed for that
     * window. Later events on the same window reuse that string even if the window's text has
     * changed since. This class only adds entries and never removes them.
     */
    private Map<Integer,String> fixedIdentifiers = new HashMap<Integer,String>();

    private RuntimeApiImpl() {
    }

    /**
     * Only the first call creates the instance and registers it with RuntimeHolder; later calls
     * leave both unchanged.
     */
    public static void init() {
        if (null == runtime) {
            runtime = new RuntimeApiImpl();
            RuntimeHolder.set(runtime);
        }
    }

    /**
     * Returns null if init has not yet run.
     */
    public static RuntimeApiImpl get() {
        return runtime;
    }

    /**
     * Passes the list unchanged to the shared AppStringResources.
     */
    public void setProbesStrings(List<String> probesStrings) {
        stringResources.setProbesStrings(probesStrings);
    }

    @Override
    public String anonymous(CharSequence text) {
        return stringResources.getAnonymousText(text);
    }

    @Override
    public String identifier(Object element) {
        // The checks run in this order and the first matching type wins; an object of none of
        // these types gives null. A Thread is named by its own name, and a CharSequence becomes
        // its resource name or, failing that, its AnonymizedText form.
        if (element instanceof InAppProduct) {
            return asAnonymizedIdentifier((InAppProduct)element);
        } else if (element instanceof Market) {
            return asAnonymizedIdentifier((Market)element);
        } else if (element instanceof MarketReferrer) {
            return asAnonymizedIdentifier((MarketReferrer)element);
        } else if (element instanceof UserNotification) {
            return asAnonymizedIdentifier((UserNotification)element);
        } else if (element instanceof UserNotificationAction) {
            return asAnonymizedIdentifier((UserNotificationAction)element);
        } else if (element instanceof View) {
            return asAnonymizedIdentifier((View)element);
        } else if (element instanceof MenuItem) {
            return asAnonymizedIdentifier((MenuItem)element);
        } else if (element instanceof Activity) {
            return asAnonymizedIdentifier((Activity) element);
        } else if (element instanceof UserLaunchAction) {
            return asAnonymizedIdentifier((UserLaunchAction) element);
        } else if (element instanceof UserActionWidget) {
            return asAnonymizedIdentifier((UserActionWidget)element);
        } else if (element instanceof UserActionWindow) {
            return asAnonymizedIdentifier((UserActionWindow)element);
        } else if (element instanceof UserTouchAction) {
            return asAnonymizedIdentifier((UserTouchAction)element);
        } else if (element instanceof UserInputAction) {
            return asAnonymizedIdentifier((UserInputAction)element);
        } else if (element instanceof CharSequence) {
            return asAnonymizedIdentifier((CharSequence)element);
        } else if (element instanceof Thread) {
            return ((Thread)element).getName();
        } else if (element instanceof Throwable) {
            return asAnonymizedIdentifier((Throwable) element);
        } else if (element instanceof AppInfo) {
            return asAnonymizedIdentifier((AppInfo)element);
        }
        return null;
    }

    private String asAnonymizedIdentifier(AppInfo app) {
        return app.getApplicationId();
    }

    @Override
    public String getViewIdText(View v) {
        // NO_ID gives null, while an id with no resource entry name gives "unknown" from
        // asAnonymizedIdentifier(int).
        int id = v.getId();
        if (id != View.NO_ID) {
            return asAnonymizedIdentifier(id);
        } else {
            return null;
        }
    }

    @Override
    public String getViewText(Object element) {
        // Only windows, widgets, notification actions and activities yield text; any other object
        // gives null. Unlike identifier(), most branches return displayed text passed through
        // anonymous(), such as a dialog message or a row label, rather than a resource name.
        if (element instanceof UserActionWindow) {
            return asAnonymizedText((UserActionWindow)element);
        } else if (element instanceof UserActionWidget) {
            return asAnonymizedText((UserActionWidget)element);
        } else if (element instanceof UserNotificationAction) {
            return asAnonymizedText((UserNotificationAction)element);
        } else if (element instanceof Activity) {
            return asAnonymizedText((Activity)element);
        }
        return null;
    }

    private String asAnonymizedIdentifier(Market market) {
        // Returns the package name exactly as stored, so a missing one stays null.
        return market.getPackageName() == null ? null : market.getPackageName();
    }

    private String asAnonymizedIdentifier(MarketReferrer ref) {
        // A referrer flagged as pcampaignid collapses to that fixed word. Otherwise the result is
        // the source, with "/medium" appended when a medium exists: source "newsletter" with
        // medium "email" gives "newsletter/email". A missing source gives null even when a medium
        // is set.
        if (ref.isPcampaignid()) {
            return "pcampaignid";
        } else if (ref.getSource() == null) {
            return null;
        } else {

            return ref.getSource() + (ref.getMedium()!=null?("/"+ref.getMedium()):"");
        }
    }

    private String asAnonymizedIdentifier(InAppProduct product) {
        return product.getProductId();
    }


    private String asAnonymizedIdentifier(UserNotificationAction action) {
        // CONTENT_ACTION_NAME marks a tap on the notification body and DELETE_ACTION_NAME marks its
        // dismissal. Any other name is treated as an action button.
        if (UserNotificationAction.CONTENT_ACTION_NAME.equals(action.getName())) {
            return "onOpen " + asAnonymizedIdentifier(action.getNotification());
        } else if (UserNotificationAction.DELETE_ACTION_NAME.equals(action.getName())) {
            return "onDelete " + asAnonymizedIdentifier(action.getNotification());
        } else {
            // A button is named only when getResourceName maps its name to a resource name; any
            // other button appears as "unknown", e.g. "onClick unknown in notification".
            String name = stringResources.getResourceName(action.getName());
            if (name != null) {
                return "onClick " +name+ " in " + asAnonymizedIdentifier(action.getNotification());
            } else {
                return "onClick unknown in " + asAnonymizedIdentifier(action.getNotification());
            }
        }
    }

    private String asAnonymizedText(UserActionWindow action) {
        // Only dialogs carry text here. The first shown, non-clickable TextView whose text has a
        // resource name is used, so clickable dialog buttons are passed over, and its text goes
        // through anonymous(). Activity, popup, toast and overlay windows give null.
        if (action.getType() == UserActionWindow.DIALOG_TYPE) {
            TextView textView = findTextViewWithResourceText(action.getWindowView());
            if (textView != null && !textView.isClickable()) {
                return anonymous(textView.getText());
            }
        }
        return null;
    }

    private String asAnonymizedText(UserActionWidget widget) {
        TextView tv;
        // For a list row, the row view is searched instead of the whole widget, so the text comes
        // from the tapped row. A widget with no resource-backed text gives null.
        if (widget.getItemView()!=null) {
            tv =  findTextViewWithResourceText(widget.getItemView());
        } else {
            tv = findTextViewWithResourceText(widget.getView());
        }
        if (tv != null) {
            return anonymous(tv.getText());
        }
        return null;
    }

    private String asAnonymizedText(Activity activity) {
        // An activity's text is its simple class name, e.g. "SettingsActivity", the same string
        // used as its identifier.
        return activity.getClass().getSimpleName();
    }

    private String asAnonymizedText(UserNotificationAction action) {
        // value1 is the action's name, and it is put in front only when it also has a resource
        // name. The body text (EXTRA_TEXT) is tried before the title (EXTRA_TITLE), and null is
        // returned when neither maps to a resource. For example, a resource-backed action name
        // "Reply" with resource-backed body text gives anonymous("Reply") + " " + anonymous(body).
        String value1 = action.getName();
        String resource1 =  stringResources.getResourceName(value1);
        String value2 = action.getNotification().getStringExtra(Notification.EXTRA_TEXT);
        String resource2 = stringResources.getResourceName(value2);
        String value3 = action.getNotification().getStringExtra(Notification.EXTRA_TITLE);
        String resource3 = stringResources.getResourceName(value3);

        if (resource2 != null) {
            if (resource1!=null) {
                return anonymous(value1) + " " + anonymous(value2);
            } else {
                return anonymous(value2);
            }
        }
        if (resource3 != null) {
            if (resource1!=null) {
                return anonymous(value1) + " " + anonymous(value3) ;
            } else {
                return anonymous(value3);
            }
        }
        return null;
    }

    private String asAnonymizedIdentifier(UserNotification notification) {
        // The resource name of the body text takes priority over that of the title: a body whose
        // resource name is "new_message" gives "notification:new_message". A notification whose
        // text and title both lack resource names is just "notification".
        String name = stringResources.getResourceName(notification.getStringExtra(Notification.EXTRA_TEXT));
        if (name != null) {
            return "notification:"+name;
        }

        name = stringResources.getResourceName(notification.getStringExtra(Notification.EXTRA_TITLE));
        if (name != null) {
            return "notification:"+name;
        }

        return "notification";
    }

    private String asAnonymizedIdentifier(Activity activity) {
        // A null activity gives null. Otherwise the result is the simple class name, which is the
        // whole identifier of an activity-type window and the prefix of dialog and popup
        // identifiers.
        return activity == null ? null : activity.getClass().getSimpleName();
    }

    private String asAnonymizedIdentifier(UserLaunchAction action) {
        // Example: a launch into MainActivity gives "onLaunch MainActivity".
        return "onLaunch "+asAnonymizedIdentifier(action.getActivity());
    }

    private String asAnonymizedIdentifier(UserActionWidget widget) {
        // A widget with an item view is a list row and is named by the list-and-row overload;
        // otherwise the widget's own view is named.
        if (widget.getItemView() != null) {
            return asAnonymizedIdentifier(widget.getView(),widget.getItemPosition(),widget.getItemView());
        } else {
            return asAnonymizedIdentifier(widget.getView());
        }
    }

    private String asAnonymizedIdentifier(UserActionWindow action) {
        // The key is System.identityHashCode of the window view, so the lookup follows the view
        // object itself rather than equals(). The first identifier computed for a window is stored
        // and returned on every later call, so asAnonymizedIdentifier0 runs at most once per key.
        String id = fixedIdentifiers.get(System.identityHashCode(action.getWindowView()));
        if (id != null) {
            return id;
        } else {
            id = asAnonymizedIdentifier0(action);
            fixedIdentifiers.put(System.identityHashCode(action.getWindowView()), id);
            return id;
        }
    }

    private String asAnonymizedIdentifier0(UserActionWindow action) {
        CharSequence text0;
        // The window type selects the format. Activity windows use the activity name alone,
        // dialogs and popups add a suffix to it, toasts use no activity name, and any other type
        // is treated as an overlay window.
        switch (action.getType()) {
            case UserActionWindow.ACTIVITY_TYPE:
                return asAnonymizedIdentifier(action.getActivity());
            case UserActionWindow.DIALOG_TYPE:
                // Same search as the dialog branch of getViewText, but only the resource name is
                // kept: "MainActivity:delete_confirm", or "MainActivity:dialog" when the message
                // has none.
                text0 = null;
                TextView textView = findTextViewWithResourceText(action.getWindowView());
                if (textView != null && !textView.isClickable()) {
                    text0 = stringResources.getResourceName(textView.getText());
                }
                if (text0 != null) {
                    return asAnonymizedIdentifier(action.getActivity()) + ":" + text0;
                } else {
                    return asAnonymizedIdentifier(action.getActivity()) + ":dialog";
                }
            case UserActionWindow.POPUP_TYPE:
                // The probes below run in order and the first hit decides the suffix. Each sits in
                // its own try, so a class that Class.forName or the class literal cannot load, or
                // any other failure, just moves on to the next probe.
                View root = action.getWindowView();
                try {
                    Class<View> clasz1 = (Class<View>) Class.forName("android.widget.ListPopupWindow$DropDownListView");
                    View lv = findViewByClass(root, clasz1);
                    if (lv != null) {
                        return asAnonymizedIdentifier(action.getActivity()) + ":menu";
                    }
                } catch (Throwable t) {
                }
                try {
                    Class<View> clasz1 = (Class<View>) Class.forName("android.widget.MenuPopupWindow$MenuDropDownListView");
                    View lv = findViewByClass(root, clasz1);
                    if (lv != null) {
                        return asAnonymizedIdentifier(action.getActivity()) + ":menu";
                    }
                } catch (Throwable t) {
                }
                try {
                    // The support-library menu list is referenced directly rather than by name; if
                    // it is absent at runtime, the catch absorbs the error and the next probe
                    // runs.
                    Class<MenuPopupWindow.MenuDropDownListView> clasz1 = MenuPopupWindow.MenuDropDownListView.class;
                    View lv = findViewByClass(root, clasz1);
                    if (lv != null) {
                        return asAnonymizedIdentifier(action.getActivity()) + ":menu";
                    }
                } catch (Throwable t) {
                }
                try {
                    // A view anywhere in the popup whose tag equals "floating_toolbar" marks the
                    // popup as a floating toolbar.
                    View ftv = findViewByTag(root, "floating_toolbar");
                    if (ftv != null) {
                        return asAnonymizedIdentifier(action.getActivity()) + ":floating_toolbar";
                    }
                } catch (Throwable t) {
                }
                try {
                    // An insertion handle is looked for first, then a selection handle; either one
                    // names the popup ":editor_handle".
                    Class<View> insertionHandle = (Class<View>) Class.forName("android.widget.Editor$InsertionHandleView");
                    View lv = findViewByClass(root, insertionHandle);
                    if (lv == null) {
                        Class<View> cursorHandle = (Class<View>) Class.forName("android.widget.Editor$SelectionHandleView");
                        lv = findViewByClass(root, cursorHandle);
                    }
                    if (lv != null) {
                        return asAnonymizedIdentifier(action.getActivity()) + ":editor_handle";
                    }
                } catch (Throwable t) {
                }
                // Any popup that no probe recognizes is named after its activity with ":popup".
                return asAnonymizedIdentifier(action.getActivity()) + ":popup";
            case UserActionWindow.TOAST_TYPE:
                text0 = null;
                // Toasts are not tied to an activity: the result is "toast:" plus the resource
                // name of the toast's text when there is one, otherwise plain "toast".
                TextView textView_ = findTextViewWithResourceText(action.getWindowView());
                if (textView_ != null && !textView_.isClickable()) {
                    text0 = stringResources.getResourceName(textView_.getText());
                }
                if (text0 != null) {
                    return "toast:" + text0;
                } else {
                    return "toast";
                }
            default:
                // A window whose context is a service class named FloatingService gives
                // "FloatingService:overlay_window"; any other context gives plain
                // "overlay_window".
                if (action.getContext() instanceof Service) {
                    return action.getContext().getClass().getSimpleName()+":overlay_window";
                } else {
                    return "overlay_window";
                }
        }
    }

    private <V extends View> V findViewByClass(View root, Class<V> vClass) {
        // Depth-first, pre-order search that includes the root itself. The first match in child
        // order wins, views that are not ViewGroups end the descent, and null means no match.
        if (vClass.isInstance(root)) {
            return (V) root;
        } else if (root instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup)root;
            for (int i=0;i<vg.getChildCount();i++) {
                View child = vg.getChildAt(i);
                View result = findViewByClass(child,vClass);
                if (result != null) {
                    return (V)result;
                }
            }
        }
        return null;
    }

    private <V extends View> V findViewByTag(View root, Object tag) {
        // Compares with tag.equals(root.getTag()), so a view with no tag simply doesn't match; the
        // tag argument itself must be non-null.
        if (tag.equals(root.getTag())) {
            return (V) root;
        } else if (root instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup)root;
            for (int i=0;i<vg.getChildCount();i++) {
                View child = vg.getChildAt(i);
                View result = findViewByTag(child,tag);
                if (result != null) {
                    return (V)result;
                }
            }
        }
        return null;
    }

    private String asAnonymizedIdentifier(UserInputAction action) {
        // The back key is reported separately from all other input. Both forms name the window the
        // same way as other window events, e.g. "onBack in MainActivity:dialog".
        if (action.isBackKey()) {
            return "onBack in " + asAnonymizedIdentifier(action.getWindow());
        } else {
            return "onInput in " + asAnonymizedIdentifier(action.getWindow());
        }
    }


    /**
     * Taps, swipes and long taps are described by touch position; the other kinds are described by
     * the touched widget. An unlisted kind yields null.
     */
    private String asAnonymizedIdentifier(UserTouchAction action) {
        // Location words come from getLocationGravity and gravityToString, and swipes add the
        // direction after "_". A swipe that starts in the bottom-left of MainActivity's window and
        // moves up gives "onSwipe bottom|left_up in MainActivity".
        switch (action.getKind()) {
            case UserTouchAction.TAP_KIND:
                return "onTap "+gravityToString(getLocationGravity(action)) +" in "+asAnonymizedIdentifier(action.getWindow());
            case UserTouchAction.LONG_TAP_KIND:
                return "onLongTap "+gravityToString(getLocationGravity(action)) +" in "+asAnonymizedIdentifier(action.getWindow());
            case UserTouchAction.SWIPE_KIND:
                return "onSwipe "+gravityToString(getLocationGravity(action))+"_"+moveGravityToString(getMoveGravity(action))+" in "+asAnonymizedIdentifier(action.getWindow());
            case UserTouchAction.MENU_ITEM_SELECT_KIND:
                return "onMenuItemSelected "+asAnonymizedIdentifier(action.getWidget())+" in "+asAnonymizedIdentifier(action.getWindow());
            case UserTouchAction.CLICK_KIND:
                return "onClick "+asAnonymizedIdentifier(action.getWidget())+" in "+asAnonymizedIdentifier(action.getWindow());
            case UserTouchAction.ITEM_CLICK_KIND:
                return "onItemClick "+asAnonymizedIdentifier(action.getWidget())+" in "+asAnonymizedIdentifier(action.getWindow());
            case UserTouchAction.LONG_PRESS_KIND:
                return "onLongPress "+asAnonymizedIdentifier(action.getWidget())+" in "+asAnonymizedIdentifier(action.getWindow());
            case UserTouchAction.ITEM_LONG_PRESS_KIND:
                return "onItemLongPress "+asAnonymizedIdentifier(action.getWidget())+" in "+asAnonymizedIdentifier(action.getWindow());
        }
        return null;
    }

    private static int getMoveGravity(UserTouchAction action) {
        // Only the start point (X1,Y1) and end point (X2,Y2) count. An axis counts as centred when
        // its distance is under half of the other axis's distance. Example: (100,500) to (110,100)
        // gives moveX 10 and moveY 400. Since 10 < 200, CENTER_HORIZONTAL is set; 400 < 5 fails
        // and Y1 > Y2, so TOP is set, which moveGravityToString writes as "up".
        int moveX = Math.abs(action.getX1()-action.getX2());
        int moveY = Math.abs(action.getY1()-action.getY2());
        int result = 0;
        // No movement at all yields NO_GRAVITY, which moveGravityToString turns into an empty
        // string.
        if (moveX == 0 && moveY == 0) {
            result = Gravity.NO_GRAVITY;
        } else {
            if (moveX < moveY/2) {
                result |= Gravity.CENTER_HORIZONTAL;
            } else if (action.getX1()>action.getX2()) {
                result |= Gravity.LEFT;
            } else {
                result |= Gravity.RIGHT;
            }
            if (moveY < moveX/2) {
                result |= Gravity.CENTER_VERTICAL;
            } else if (action.getY1()>action.getY2()) {
                result |= Gravity.TOP;
            } else {
                result |= Gravity.BOTTOM;
            }
        }
        return result;
    }

    private static int getLocationGravity(UserTouchAction action) {
        int result = 0;
        // A start point outside the window returns 0, i.e. NO_GRAVITY, which gravityToString
        // writes as "outside".
        if (action.getX1() < 0 || action.getY1() < 0
            || action.getX1() >= action.getWindow().getWidth()
            || action.getY1() >= action.getWindow().getHeight()) {
            return result;
        }
        // Each axis is split into thirds using integer division. Example: in a 900x1500 window, a
        // touch at (100,1400) gives LEFT because 100 < 300 and BOTTOM because 1400 >= 1000,
        // written "bottom|left".
        if (action.getX1() >= 0 && action.getX1() < action.getWindow().getWidth()/3) {
            result |= Gravity.LEFT;
        } else if (action.getX1() >= action.getWindow().getWidth()/3 && action.getX1() < action.getWindow().getWidth()*2/3) {
            result |= Gravity.CENTER_HORIZONTAL;
        } else if (action.getX1() >= action.getWindow().getWidth()*2/3 && action.getX1() < action.getWindow().getWidth()) {
            result |= Gravity.RIGHT;
        }
        if (action.getY1() >= 0 && action.getY1() < action.getWindow().getHeight()/3) {
            result |= Gravity.TOP;
        } else if (action.getY1() >= action.getWindow().getHeight()/3 && action.getY1() < action.getWindow().getHeight()*2/3) {
            result |= Gravity.CENTER_VERTICAL;
        } else if (action.getY1() >= action.getWindow().getHeight()*2/3 && action.getY1() < action.getWindow().getHeight()) {
            result |= Gravity.BOTTOM;
        }
        return result;
    }

    // bit masks: 0x20 pulls to top, 0x40 to bottom, 0x02 to left, 0x04 to right
    private String gravityToString(int gravity) {
        // Exact Gravity.CENTER (both axes centred) and NO_GRAVITY are handled first. Otherwise the
        // vertical word comes before the horizontal one, and an axis with neither bit set is
        // written "center"; for example, TOP with CENTER_HORIZONTAL gives "top|center".
        if (gravity == Gravity.CENTER) {
            return "center";
        } else if (gravity == Gravity.NO_GRAVITY) {
            return "outside";
        }
        String result = "";
        if ((gravity & 0x20) != 0) {
            result += "top|";
        } else if ((gravity & 0x40) != 0) {
            result += "bottom|";
        } else {
            result += "center|";
        }
        if ((gravity & 0x02) != 0) {
            result += "left";
        } else if ((gravity & 0x04) != 0) {
            result += "right";
        } else {
            result += "center";
        }
        return result;
    }

    private String moveGravityToString(int gravity) {
        String result = "";
        // Unlike gravityToString, a centred axis adds no word here. A purely vertical swipe gives
        // "up" or "down", a diagonal one gives e.g. "up|left", and no movement gives "".
        if (gravity == Gravity.CENTER || gravity == Gravity.NO_GRAVITY) {
            return result;
        } else {
            if ((gravity & 0x20) != 0) {
                result += "up";
            } else if ((gravity & 0x40) != 0) {
                result += "down";
            }
            if ((gravity & 0x02) != 0) {
                if (result.length()>0) {
                    result+="|";
                }
                result += "left";
            } else if ((gravity & 0x04) != 0) {
                if (result.length()>0) {
                    result+="|";
                }
                result += "right";
            }
        }
        return result;
    }


    private String asAnonymizedIdentifier(MenuItem widget) {
        // Uses the item id's entry name when it has one; otherwise the item is named by its title
        // through the CharSequence path, which gives a resource name or AnonymizedText.
        if (hasResourceName(widget.getItemId())) {
            return asAnonymizedIdentifier(widget.getItemId());
        } else {
            return asAnonymizedIdentifier(widget.getTitle());
        }
    }


    private String asAnonymizedIdentifier(View view, int itemPostion, View itemView) {
        // id belongs to the list and id2 to the row. The order of preference is resource-backed
        // text in the row, then a meaningful row id, then the list id plus the position. A list
        // whose id entry is "contacts", with a row at position 2 that has neither, gives
        // "contacts:2"; a list with NO_ID gives "unknown:2".
        int id = view.getId();
        int id2 = itemView.getId();
        TextView textView = findTextViewWithResourceText(itemView);
        if (textView != null) {
            // A meaningless list id is left out rather than written as "unknown", so a row in an
            // unnamed list is named by its text alone.
            if (isMeaningLessViewId(id)) {
                return asAnonymizedIdentifier(textView.getText());
            } else {
                return asAnonymizedIdentifier(id) + ":" + asAnonymizedIdentifier(textView.getText());
            }
        } else if (!isMeaningLessViewId(id2)) {
            if (isMeaningLessViewId(id)) {
                return asAnonymizedIdentifier(id2);
            } else {
                return asAnonymizedIdentifier(id) + ":" + asAnonymizedIdentifier(id2);
            }
        } else {
            return asAnonymizedIdentifier(id) + ":" + itemPostion;
        }
    }

    private String asAnonymizedIdentifier(View v) {
        // The order of preference is resource-backed text inside the view, then a meaningful id,
        // then the resource name of the content description, and finally the plain id lookup,
        // which gives an entry name or "unknown".
        int id = v.getId();
        TextView textView = findTextViewWithResourceText(v);
        if (textView != null) {
            return asAnonymizedIdentifier(textView.getText());
        } else if (!isMeaningLessViewId(id)) {
            return asAnonymizedIdentifier(id);
        } else {
            String contentDesc = stringResources.getResourceName(v.getContentDescription());
            if (contentDesc != null) {
                return contentDesc;
            } else {
                return asAnonymizedIdentifier(id);
            }
        }
    }

    private TextView findTextViewWithResourceText(View v) {
        // Searches depth-first, checking the view itself before its children. A shown,
        // non-editable TextView counts only when its text maps to a resource name.
        if (isTextView(v)) {
            TextView result = (TextView)v;
            if (stringResources.getResourceName(result.getText()) != null) {
                return result;
            }
        }
        // Lists, pagers and drawers are not entered, so a container is never named after the text
        // of one of its children.
        if (v instanceof ViewGroup && !isContainerView(v)) {
            ViewGroup group = (ViewGroup)v;
            for (int i=0;i<group.getChildCount();i++) {
                View child = group.getChildAt(i);
                TextView result = findTextViewWithResourceText(child);
                if (result !=  null) {
                    return result;
                }
            }
        }
        return null;
    }

    private boolean isContainerView(View v) {
        // Each support-library check sits in its own try. If one of those classes is missing at
        // runtime, the error thrown by instanceof counts as "not that type" and the remaining
        // checks still run.
        try {
            if (v instanceof RecyclerView) {
                return true;
            }
        } catch (Throwable t) {

        }
        try {
            if (v instanceof ViewPager) {
                return true;
            }
        } catch (Throwable t) {

        }
        try {
            if (v instanceof DrawerLayout) {
                return true;
            }
        } catch (Throwable t) {

        }
        return v instanceof AdapterView;
    }

    private boolean isTextView(View v) {
        // EditText is excluded so that typed text is not picked as a label by
        // findTextViewWithResourceText, and views not currently shown are skipped.
        return v instanceof TextView && !(v instanceof EditText) && v.isShown();
    }

    private boolean isMeaningLessViewClass(View view) {
        // True only when the view's class is declared directly in android.widget or
        // android.support.v7.widget; subpackages and app classes give false.
        String className = view.getClass().getPackage().getName();
        if ("android.widget".equals(className)){
            return true;
        }
        if ("android.support.v7.widget".equals(className)) {
            return true;
        }
        return false;
    }

    private boolean isMeaningLessViewId(int id) {
        // An id counts as meaningless when it is NO_ID, one of the listed generic ids, or has no
        // resource entry name. Callers then fall back to text, a content description or a
        // position.
        return id == View.NO_ID
                || id == android.R.id.list
                || id == 16909275
                || id == android.R.id.text1
                || id == android.R.id.text2
                || id == android.R.id.title
                || id == android.R.id.button1
                || id == android.R.id.button2
                || id == android.R.id.button3
                ||!hasResourceName(id);
    }

    private static String asAnonymizedIdentifier(Throwable t) {
        // Goes to the innermost cause first, so a wrapped exception is named after its root. The
        // first frame from a class annotated with UserClass is used, or the top frame if there is
        // none, e.g. "java.lang.NullPointerException in com.example.ui.MainActivity.onCreate".
        if (t.getCause() != null) {
            return asAnonymizedIdentifier(t.getCause());
        }
        String kind = t.getClass().getName();
        if (t.getStackTrace()!=null && t.getStackTrace().length>0) {
            for (StackTraceElement e:t.getStackTrace()) {
                if (isUserClass(e.getClassName())) {
                    return kind + " in " + e.getClassName()+"."+e.getMethodName();
                }
            }
            StackTraceElement e = t.getStackTrace()[0];
            return kind + " in " + e.getClassName()+"."+e.getMethodName();
        }
        // An exception with no stack frames is named by its class alone.
        return kind;
    }

    private static boolean isUserClass(String className) {
        // If Class.forName fails for any reason, the class counts as not a user class.
        try {
            Class<?> clasz = Class.forName(className);
            return null != clasz.getAnnotation(UserClass.class);
        } catch (Throwable t) {
        }
        return false;
    }
    private String asAnonymizedIdentifier(CharSequence name) {
        // A resource name takes priority over the text itself; anything else goes through
        // AnonymizedText.anonymize.
        String res = stringResources.getResourceName(name);
        if (null != res) {
            return res;
        }
        return AnonymizedText.anonymize(name);
    }


    private String asAnonymizedIdentifier(int id) {
        // Returns only the entry name, so an id declared as save_button gives "save_button".
        // NO_ID, or an id that no resource matches, gives "unknown".
        if (id == View.NO_ID) {
            return "unknown";
        }
        String result = "unknown";
        try {
            result = RT.getApplication().getResources().getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
        }
        return result;
    }

    private boolean hasResourceName(int id) {
        // Does the same lookup as asAnonymizedIdentifier(int) and reports whether it succeeded, so
        // the two always agree on which ids have names.
        boolean result = false;
        if (id == View.NO_ID) {
            return result;
        }
        try {
            RT.getApplication().getResources().getResourceEntryName(id);
            result = true;
        } catch (Resources.NotFoundException e) {
        }
        return result;
    }


    @Override
    public String getAppName() {
        ApplicationInfo applicationInfo = RT.getApplication().getApplicationInfo();
        // A labelRes of 0 means the label is stored as a literal in nonLocalizedLabel rather than
        // as a string resource; with neither, the package name stands for it.
        int stringId = applicationInfo.labelRes;
        return stringId != 0 ? RT.getApplication().getString(stringId)
                : applicationInfo.nonLocalizedLabel != null ? applicationInfo.nonLocalizedLabel.toString() : applicationInfo.packageName;
    }

    @Override
    public String getBuildVariantName() {
        return RT.getBuildVariantName();
    }

    @Override
    public String getAppId() {
        return RT.getApplication().getPackageName();
    }

    @Override
    public String getAppVersionName() {
        try {
            // If the app's own package is not found, this gives null, the version code gives 0,
            // and the update and install times give 0.
            PackageInfo info = RT.getApplication().getPackageManager().getPackageInfo(RT.getApplication().getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public int getAppVersionCode() {
        try {
            PackageInfo info = RT.getApplication().getPackageManager().getPackageInfo(RT.getApplication().getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    @Override
    public String getDisplayMetricsText() {
        Rect size = ScreenUtil.getScreenRect();
        int width = size.width();
        int height = size.height();
        // longer side first
        if (height <= width) {
            // The sides are swapped so the longer one is printed first in any orientation: a
            // 1080x1920 screen with density 3.0 gives "1920x1080/3.0" in both portrait and
            // landscape.
            int temp = height;
            height = width;
            width = temp;
        }
        DisplayMetrics m = RT.getApplication().getResources().getDisplayMetrics();
        return ""+height+"x"+width+"/"+m.density;
    }

    @Override
    public boolean isWatchDevice() {
        // A watch is recognized only by the "android.hardware.type.watch" system feature; a null
        // feature list counts as not a watch.
        FeatureInfo[] features = RT.getApplication().getPackageManager().getSystemAvailableFeatures();
        if (features != null) {
            for (FeatureInfo feature:features) {
                if ("android.hardware.type.watch".equals(feature.name)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public long getDeviceTotalMemory() {
        // MemoryInfo.totalMem exists from Jelly Bean on; older platforms report 0.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) RT.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            return mi.totalMem;
        } else {
            return 0;
        }
    }

    @Override
    public String getDeviceFeatureText() {
        // Only "android.hardware." features are kept. The longer "android.hardware.sensor."
        // prefix, or else the shorter one, is removed, and the names are sorted and joined with a
        // space after each. For example, "android.hardware.wifi" and
        // "android.hardware.sensor.compass" give "compass wifi ", and no features gives "".
        FeatureInfo[] features = RT.getApplication().getPackageManager().getSystemAvailableFeatures();
        String result = "";
        if (features != null) {
            List<String> featureNames = new ArrayList<String>();
            for (FeatureInfo featureInfo:features) {
                String name = featureInfo.name;
                if (name != null && name.startsWith("android.hardware.")) {
                    if (name.startsWith("android.hardware.sensor.")) {
                        name = name.substring("android.hardware.sensor.".length());
                    } else {
                        name = name.substring("android.hardware.".length());
                    }
                    featureNames.add(name);
                }
            }
            Collections.sort(featureNames);
            for (String temp:featureNames) {
                result+=temp;
                result+=" ";
            }
        }
        return result;
    }

    @Override
    public long getLastUpdateTime() {
        try {
            PackageInfo info = RT.getApplication().getPackageManager().getPackageInfo(RT.getApplication().getPackageName(), 0);
            return info.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    @Override
    public long getInstallTime() {
        try {
            PackageInfo info = RT.getApplication().getPackageManager().getPackageInfo(RT.getApplication().getPackageName(), 0);
            return info.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    @Override
    public long getTimeSinceInstall() {
        // Milliseconds elapsed since the first install, both times on the wall clock.
        return System.currentTimeMillis() - getInstallTime();
    }

    @Override
    public boolean isMainProcess() {
        // A process name containing ':' is treated as a secondary process. A null process list, or
        // a list without this pid, counts as the main process.
        int myPid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) RT.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo process:processes) {
            if (process.pid == myPid) {
                if  (process.processName.contains(":")) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return true;
    }

    @Override
    public String getProcessName() {
        // Returns the text after the last ':' of this process's name, e.g. "com.example.app:sync"
        // gives "sync"; a name without ':', or a process that is not listed, gives "".
        int myPid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) RT.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process:processes) {
                if (process.pid == myPid) {
                    if (process.processName.lastIndexOf(':') == -1) {
                        return "";
                    } else {
                        return process.processName.substring(process.processName.lastIndexOf(':')+1);
                    }

                }
            }
        }
        return "";
    }

    @Override
    public boolean isMainThread() {
        // The main thread is taken from the main Looper, so this holds on that thread whether or
        // not the current thread has its own Looper.
        return Thread.currentThread().equals(Looper.getMainLooper().getThread());
    }

    @Override
    public int getIMEHeight() {
        return WindowUserInteractionIntercept.IMEHeight;
    }

    @Override
    public Pair<Throwable, StackTraceElement> getExceptionRootLocation(Throwable t) {
        // Runs in two passes: the first accepts only frames from classes annotated with UserClass,
        // the second any frame, so a user frame wins whenever one exists.
        Pair<Throwable, StackTraceElement> temp = getExceptionRootLocation(t,true);
        if (temp != null) {
            return temp;
        }
        return getExceptionRootLocation(t,false);
    }

    private Pair<Throwable, StackTraceElement> getExceptionRootLocation(Throwable t,boolean userClassOnly) {
        // The cause is resolved through the public two-pass method first. As a result, any usable
        // frame in a cause, even a non-user one, takes precedence over the outer exception's
        // frames.
        if (t.getCause() != null) {
            Pair<Throwable, StackTraceElement> result = getExceptionRootLocation(t.getCause());
            if (result != null) {
                return result;
            }
        }
        if (t.getStackTrace()!=null && t.getStackTrace().length>0) {
            for (StackTraceElement e:t.getStackTrace()) {
                // Frames whose method name contains '$' are never chosen in either pass.
                if (e.getMethodName().contains("$")) {
                    continue;
                }
                if (!userClassOnly || isUserClass(e.getClassName())) {
                    // The pair holds the exception that owns the frame, which may be a nested
                    // cause rather than the argument.
                    return Pair.create(t,e);
                }
            }
        }
        return null;
    }

    @Override
    public EventData event() {
        // Each call returns a new EventDataImpl.
        return new EventDataImpl();
    }
}
