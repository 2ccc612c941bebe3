/*
 * Collects one analytics event: a summary string, up to 20 typed parameters, flags for property,
 * user activity, screen view, install, outcome and crash, revenue, an exception and a synthetic UI
 * scene. Setters return this so calls can be chained, and setValue and setParameter choose a
 * conversion by the argument's runtime type; the anonymous variants first pass CharSequences
 * through Api.anonymous. UI scenes are built from screen geometry for each supported action
 * object. writeTo and the DataInputStream constructor share a versioned binary layout whose field
 * order must match, and it leaves out the exception, its root location, the UI scene and
 * keepPropertyHistory. toString renders the event as JSON through LogEntry.
 */
package com.jalnetra.backbone.runtime.network;

import android.graphics.Rect;
import android.util.Pair;

import com.jalnetra.backbone.api.Api;
import com.jalnetra.backbone.api.objects.CatchExceptions;
import com.jalnetra.backbone.api.objects.EventData;
import com.jalnetra.backbone.api.objects.InAppProduct;
import com.jalnetra.backbone.api.objects.Market;
import com.jalnetra.backbone.api.objects.UIScene;
import com.jalnetra.backbone.api.objects.UISceneWidget;
import com.jalnetra.backbone.api.objects.UserActionWindow;
import com.jalnetra.backbone.api.objects.UserInputAction;
import com.jalnetra.backbone.api.objects.UserLaunchAction;
import com.jalnetra.backbone.api.objects.UserNotificationAction;
import com.jalnetra.backbone.api.objects.UserTouchAction;
import com.jalnetra.backbone.api.runtime.RuntimeHolder;
import com.jalnetra.backbone.runtime.probes.NameCheck;
import com.jalnetra.backbone.runtime.util.ScreenUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class EventDataImpl implements EventData {
    /**
     * Set only by setUIScene; while null, LogEntry leaves the uiScene key out of the JSON.
     */
    public UIScene uiScene;
    public boolean isProperty;
    public boolean isUserActive;
    /**
     * Set only together with isProperty in setIsProperty; writeTo does not store it, so it is
     * false after reading back from a stream.
     */
    public boolean keepPropertyHistory;
    public boolean isInstall;
    public boolean isScreenView;
    /**
     * A HashMap, so writeTo and the JSON output list parameters in hash order, not in the order
     * they were set.
     */
    public Map<String, ParamValue> paramsMap = new HashMap<>();
    /**
     * Holds the text from the last setValue call that produced any; later calls overwrite it.
     */
    public String summary;
    /**
     * Set only by setCrash and never written by writeTo, so a deserialized event has no exception.
     */
    public Throwable exception;

    //Exception location if available
    public Pair<Throwable, StackTraceElement> exceptionRootLocation;

    //True if this event contains a crash notification
    public boolean isCrash;

    //True if this event contains a fatal crash notification
    public boolean isFatalCrash;

    //True if this event is an outcome
    public boolean isOutcome;

    //If this event is associated with revenue earned, its currency and micros value will be contained in these fields
    public String revenueCurrency;
    /**
     * Copied to the JSON only when revenueCurrency is non-null; writeTo always stores it.
     */
    public long revenueMicros;

    /**
     * The name is checked only while there is room, so once 20 entries exist an invalid name is
     * dropped without an exception, and even a name already present is no longer replaced; below
     * the cap, a duplicate name replaces the earlier value.
     */
    private void setParam(String name, ParamValue value) {
        // at most 20 parameters are kept, further ones are silently dropped
        if (paramsMap.size() < 20) {
            // The unchecked exception reaches the caller; in the stream constructor it aborts the
            // read.
            if (!NameCheck.checkParameterName(name)) {
                throw new RuntimeException("Invalid parameter name " + name);
            }
            paramsMap.put(name, value);
        }
    }

    /**
     * The value returned by Api.catch_ goes through the Object overload below.
     */
    public EventData setValue(CatchExceptions<?> value) {
        return setValue(Api.catch_(value));
    }

    public EventData setValue(Object value) {
        // A null value leaves any earlier summary in place.
        if (value != null) {
            if (value instanceof CharSequence) {
                // An empty CharSequence is ignored, so it does not clear a summary that is already
                // set.
                if (((CharSequence)value).length() > 0) {
                    CharSequence ident = (CharSequence)value;
                    this.summary = ident.toString();
                }
            }
            else if (value instanceof Enum) {
                // An enum gives its toString, which is the constant name unless the enum overrides
                // it.
                this.summary = value.toString();
            }
            else if (value instanceof Integer) {
                this.summary = value.toString();
            }
            else if (value instanceof Short) {
                this.summary = value.toString();
            }
            else if (value instanceof Byte) {
                this.summary = value.toString();
            }
            else if (value instanceof Character) {
                this.summary = value.toString();
            }
            else if (value instanceof Long) {
                this.summary = value.toString();
            }
            else if (value instanceof Float) {
                this.summary = value.toString();
            }
            else if (value instanceof Double) {
                // Boxed numbers use their standard text, e.g. Double 1.5 gives "1.5" and Long 7
                // gives "7".
                this.summary = value.toString();
            }
            else if (value instanceof Boolean) {
                this.summary = value.toString();
            }
            else  {
                // Any other object, a Throwable from setCrash included, is described by
                // Api.identifier; a null result leaves the summary unchanged.
                CharSequence ident = Api.identifier(value);
                if (ident != null) {
                    this.summary = ident.toString();
                }
            }
        }
        return this;
    }

    public EventData setValueAnonymous(CatchExceptions<?> value) {
        return setValueAnonymous(Api.catch_(value));
    }

    /**
     * Only CharSequences are anonymized; numbers, enums and other objects are stored just as
     * setValue stores them.
     */
    public EventData setValueAnonymous(Object value) {
        if (value instanceof CharSequence) {
            CharSequence ident = (CharSequence)value;
            ident = Api.anonymous(ident);
            // Because setValue ignores null and empty text, an empty or null result from
            // Api.anonymous leaves the summary as it was.
            return setValue(ident);
        }
        else {
            return setValue(value);
        }

    }

    public EventData setParameter(String name, CatchExceptions<?> value) {
        return setParameter(name, Api.catch_(value));
    }

    /**
     * Text and enums become string values, every integral type and Character becomes a long, Float
     * and Double become doubles, and Boolean stays boolean; null or empty text adds no parameter.
     */
    public EventData setParameter(String name, Object value) {
        if (value != null) {
            if (value instanceof CharSequence) {
                if (((CharSequence)value).length() > 0) {
                    CharSequence ident = (CharSequence)value;
                    setParam(name, ParamValue.stringValue(ident.toString()));
                }
            }
            else if (value instanceof Enum) {
                setParam(name, ParamValue.stringValue(value.toString()));
            }
            else if (value instanceof Integer) {
                setParam(name, ParamValue.longValue(((Integer)value).longValue()));
            }
            else if (value instanceof Short) {
                setParam(name, ParamValue.longValue(((Short)value).longValue()));
            }
            else if (value instanceof Byte) {
                setParam(name, ParamValue.longValue(((Byte)value).longValue()));
            }
            else if (value instanceof Character) {
                // A Character is stored as its numeric char value, e.g. 'A' becomes 65.
                setParam(name, ParamValue.longValue(((Character)value).charValue()));
            }
            else if (value instanceof Long) {
                setParam(name, ParamValue.longValue(((Long) value).longValue()));
            }
            else if (value instanceof Float) {
                // Widening keeps the float's binary value, so 0.1f is stored as
                // 0.10000000149011612.
                setParam(name, ParamValue.doubleValue(((Float) value).doubleValue()));
            }
            else if (value instanceof Double) {
                setParam(name, ParamValue.doubleValue(((Double) value).doubleValue()));
            }
            else if (value instanceof Boolean) {
                setParam(name, ParamValue.booleanValue((boolean)value));
            }
            else {
                // Objects of other types are stored as their identifier text, and nothing is added
                // when Api.identifier returns null.
                CharSequence ident = Api.identifier(value);
                if (ident != null) {
                    setParam(name, ParamValue.stringValue(ident.toString()));
                }
            }
        }
        return this;
    }

    public EventData setParameterAnonymous(String name, CatchExceptions<?> value) {
        return setParameterAnonymous(name, Api.catch_(value));
    }

    /**
     * Only CharSequences are anonymized before setParameter; every other value goes through
     * unchanged.
     */
    public EventData setParameterAnonymous(String name, Object value) {
        if (value instanceof CharSequence) {
            CharSequence ident = (CharSequence)value;
            ident = Api.anonymous(ident);
            return setParameter(name, ident);
        }
        else {
            return setParameter(name, value);
        }
    }

    public EventData setIsProperty(boolean value, boolean keepPropertyHistory) {
        this.isProperty = value;
        this.keepPropertyHistory = keepPropertyHistory;
        return this;
    }

    public EventData setIsUserActive(boolean value) {
        this.isUserActive = value;
        return this;
    }

    public EventData setIsScreenView(boolean value) {
        this.isScreenView = value;
        return this;
    }

    /**
     * Marks the event as a crash, asks the runtime for the exception's root location, and then
     * sets the summary from the exception through setValue's identifier branch.
     */
    public EventData setCrash(Throwable exception, boolean fatal) {
        this.exception = exception;
        this.isFatalCrash = fatal;
        this.isCrash = true;
        // The root location is kept only in memory; LogEntry adds it to the exception JSON, and
        // writeTo does not store it.
        exceptionRootLocation = RuntimeHolder.get().getExceptionRootLocation(exception);
        return setValue(exception);
    }

    /**
     * A null currency stores null, and LogEntry then leaves out both revenueMicros and
     * revenueCurrency even though the micros value is kept here.
     */
    public EventData setOutcome(long revenueMicros, CharSequence revenueCurrency) {
        this.isOutcome = true;
        this.revenueMicros = revenueMicros;
        this.revenueCurrency = revenueCurrency == null ? null : revenueCurrency.toString();
        return this;
    }

    /**
     * Changes only the flag; revenue values from an earlier setOutcome call stay in place.
     */
    public EventData setOutcome(boolean value) {
        this.isOutcome = value;
        return this;
    }

    public EventData setIsInstall(boolean value) {
        this.isInstall = value;
        return this;
    }

    /**
     * UIScene is tested first and used as given; the other types get a generated scene. A null or
     * unsupported object leaves the current scene unchanged.
     */
    public EventData setUIScene(Object object) {
        if (object instanceof UIScene) {
            uiScene = (UIScene)object;
        }
        else if (object instanceof UserNotificationAction) {
            uiScene = createUIScene((UserNotificationAction)object);
        }
        else if (object instanceof UserTouchAction) {
            uiScene = createUIScene((UserTouchAction)object);
        }
        else if (object instanceof UserInputAction) {
            uiScene = createUIScene((UserInputAction)object);
        }
        else if (object instanceof UserLaunchAction) {
            uiScene = createUIScene((UserLaunchAction)object);
        }
        else if (object instanceof InAppProduct) {
            uiScene = createUIScene((InAppProduct)object);
        }
        else if (object instanceof Market) {
            uiScene = createUIScene((Market)object);
        }

        return this;
    }

    /**
     * Builds a full-screen widget labelled with the market's package name, plus a square button at
     * screen centre whose side is a fifth of the screen width; the touch start and end points are
     * both the centre.
     */
    private UIScene createUIScene(InAppProduct product) {
        Rect rootRect = ScreenUtil.getScreenRect();
        // For a 1080x1920 screen, buttonSize is 108 and the centre is (540, 960), so the button
        // spans (432, 852) to (648, 1068).
        int buttonSize = rootRect.width() / 10;
        int cx = rootRect.width() / 2;
        int cy = rootRect.height() / 2;

        Rect buttonRect = new Rect(cx - buttonSize, cy - buttonSize, cx + buttonSize, cy + buttonSize);
        return new UIScene(rootRect.width(),
                rootRect.height(),
                0,
                Api.isWatchDevice(),
                false,
                false,
                cx,
                cy,
                cx,
                cy,
                new UISceneWidget(rootRect, false, product.getMarket().getPackageName(), true),
                new UISceneWidget(buttonRect, true, "Purchase " + Api.identifier(product), false)
        );
    }

    /**
     * Uses the same geometry as the product scene; the root widget shows the market's package name
     * and the button shows "Install " followed by the app name.
     */
    private UIScene createUIScene(Market market) {
        Rect rootRect = ScreenUtil.getScreenRect();
        int buttonSize = rootRect.width() / 10;
        int cx = rootRect.width() / 2;
        int cy = rootRect.height() / 2;

        Rect buttonRect = new Rect(cx - buttonSize, cy - buttonSize, cx + buttonSize, cy + buttonSize);
        return new UIScene(rootRect.width(),
                rootRect.height(),
                0,
                Api.isWatchDevice(),
                false,
                false,
                cx,
                cy,
                cx,
                cy,
                new UISceneWidget(rootRect, false, market.getPackageName(), true),
                new UISceneWidget(buttonRect, true, "Install " + Api.getAppName(), false)
        );
    }

    /**
     * Has no full-screen widget: the only widget is the centred button, labelled with the
     * activity's view text.
     */
    private UIScene createUIScene(UserLaunchAction action) {
        Rect rootRect = ScreenUtil.getScreenRect();
        int buttonSize = rootRect.width() / 10;
        int cx = rootRect.width() / 2;
        int cy = rootRect.height() / 2;

        Rect buttonRect = new Rect(cx - buttonSize, cy - buttonSize, cx + buttonSize, cy + buttonSize);
        return new UIScene(rootRect.width(),
                rootRect.height(),
                0,
                Api.isWatchDevice(),
                false,
                false,
                cx,
                cy,
                cx,
                cy,
                new UISceneWidget(buttonRect, true, RuntimeHolder.get().getViewText(action.getActivity()), false)
        );

    }

    /**
     * A key press is recorded as either back or other, never both, so pressedBackKey and
     * pressedKey are opposites; the touch coordinates are all zero and the IME height comes from
     * the runtime.
     */
    private UIScene createUIScene(UserInputAction action) {
        Rect rootRect = ScreenUtil.getScreenRect();
        Rect activityRect = ScreenUtil.getScreenRect(action.getActivity());
        Rect windowRect = ScreenUtil.getScreenRect(action.getWindow());

        // An activity window gets no widget. The null stays in the widget list and is written as a
        // JSON null.
        UIScene scene = new UIScene(rootRect.width(),
                rootRect.height(),
                RuntimeHolder.get().getIMEHeight(),
                Api.isWatchDevice(),
                action.isBackKey(),
                !action.isBackKey(),
                0,
                0,
                0,
                0,
                new UISceneWidget(activityRect, false, RuntimeHolder.get().getViewText(action.getActivity()), true),
                action.getWindow().getType() == UserActionWindow.ACTIVITY_TYPE ? null :
                        new UISceneWidget(windowRect, true, RuntimeHolder.get().getViewText(action.getWindow()), true));

        return scene;
    }

    /**
     * The action's coordinates are shifted by the window's left and top. For example, x1 = 10 in a
     * window whose left is 50 gives 60. An activity window gets a null widget as in the input
     * scene.
     */
    private UIScene createUIScene(UserTouchAction action) {
        Rect rootRect = ScreenUtil.getScreenRect();
        Rect activityRect = ScreenUtil.getScreenRect(action.getActivity());
        Rect windowRect = ScreenUtil.getScreenRect(action.getWindow());
        // The touched widget becomes the last widget, after the activity widget and the window
        // widget or its null.
        Rect widgetRect = ScreenUtil.getScreenRect(action.getWidget());

        UIScene scene = new UIScene(rootRect.width(),
                rootRect.height(),
                RuntimeHolder.get().getIMEHeight(),
                Api.isWatchDevice(),
                false,
                false,
                action.getX1() + windowRect.left,
                action.getY1() + windowRect.top,
                action.getX2() + windowRect.left,
                action.getY2() + windowRect.top,
                new UISceneWidget(activityRect, false, RuntimeHolder.get().getViewText(action.getActivity()), true),
                action.getWindow().getType() == UserActionWindow.ACTIVITY_TYPE ? null :
                new UISceneWidget(windowRect, true, RuntimeHolder.get().getViewText(action.getWindow()), true),
                new UISceneWidget(widgetRect, true, RuntimeHolder.get().getViewText(action.getWidget()), false));

        return scene;
    }

    /**
     * Models a notification as a bar across the top of the screen, one tenth of the screen height
     * tall, with the touch at its centre.
     */
    private UIScene createUIScene(UserNotificationAction action) {
        Rect rootRect = ScreenUtil.getScreenRect();
        // For a 1080x1920 screen with left edge 0, the bar is (0, 0, 1080, 192) and the touch
        // point is (540, 96).
        Rect barRect = new Rect(0, 0, rootRect.right, rootRect.height() / 10);

        UIScene scene = new UIScene(rootRect.width(),
                rootRect.height(),
                0,
                Api.isWatchDevice(),
                false,
                false,
                barRect.width() / 2,
                barRect.height() / 2,
                barRect.width() / 2,
                barRect.height() / 2,
                new UISceneWidget(barRect, true, RuntimeHolder.get().getViewText(action), false));

        return scene;
    }

    /**
     * The LogEntry holds only these params, so its metadata is absent: null strings and the zero
     * timestamp are left out, while propertyEventTimestamp, recordingStartTimestamp and
     * probesTimestamp appear as "0" because only negative times are skipped.
     */
    public String toString() {
        try {
            return new LogEntry(this).toJsonObject().toString();
        }
        catch (JSONException ex) {
            // A JSON error gives the literal text "invalid" in place of an exception.
            return "invalid";
        }
    }

    /**
     * Layout: version, optional summary, parameter count and entries, five flags, optional
     * currency, revenue micros, then the two crash flags; the stream constructor reads the fields
     * back in exactly this order.
     */
    public void writeTo(DataOutputStream out) throws IOException {
        // serialization format version
        out.writeInt(1);

        out.writeBoolean(summary != null);
        if (summary != null) {
            out.writeUTF(summary);
        }

        // Each entry is its name, a type tag (0 string, 1 long, 2 double, 3 boolean) and the
        // value. String values have at most 5000 chars, so even at three bytes a char they fit
        // writeUTF's 65535-byte limit.
        out.writeInt(paramsMap.size());
        for (Map.Entry<String, ParamValue> entry : paramsMap.entrySet()) {
            out.writeUTF(entry.getKey());
            ParamValue value = entry.getValue();
            if (value.stringValue != null) {
                out.writeInt(0);
                out.writeUTF(value.stringValue);
            }
            else if (value.longValue != null) {
                out.writeInt(1);
                out.writeLong(value.longValue);
            }
            else if (value.doubleValue != null) {
                out.writeInt(2);
                out.writeDouble(value.doubleValue);
            }
            else if (value.booleanValue != null) {
                out.writeInt(3);
                out.writeBoolean(value.booleanValue);
            }
        }

        // These five flags must stay in this order, because the reader assigns them by position.
        out.writeBoolean(isProperty);
        out.writeBoolean(isUserActive);
        out.writeBoolean(isInstall);
        out.writeBoolean(isScreenView);
        out.writeBoolean(isOutcome);
        // A presence flag comes before the currency so that null can be stored; revenueMicros
        // follows whether or not the currency is present.
        out.writeBoolean(revenueCurrency != null);
        if (revenueCurrency != null) {
            out.writeUTF(revenueCurrency);
        }
        out.writeLong(revenueMicros);
        out.writeBoolean(isCrash);
        out.writeBoolean(isFatalCrash);
    }

    /**
     * Creates an empty event; every flag is false and the map is empty.
     */
    public EventDataImpl() {}

    /**
     * Accepts only version 1 and throws a bare IOException for any other version. Fields that are
     * not in the stream keep their defaults: no exception, root location or scene, and
     * keepPropertyHistory false.
     */
    public EventDataImpl(DataInputStream in) throws IOException {
        int version = in.readInt();
        if (version == 1) {
            boolean haveSummary = in.readBoolean();
            if (haveSummary) {
                this.summary = in.readUTF();
            }

            int paramCount = in.readInt();
            for (int i=0;i<paramCount;i++) {
                String name = in.readUTF();
                int type = in.readInt();
                switch (type) {
                    case 0 :
                        // Entries go through setParam again, so the name check and the 20-entry
                        // cap apply when reading as well.
                        setParam(name, ParamValue.stringValue(in.readUTF()));
                        break;
                    case 1 :
                        setParam(name, ParamValue.longValue(in.readLong()));
                        break;
                    case 2 :
                        setParam(name, ParamValue.doubleValue(in.readDouble()));
                        break;
                    case 3 :
                        setParam(name, ParamValue.booleanValue(in.readBoolean()));
                        break;
                }
            }

            // Read in the same order writeTo wrote them.
            this.isProperty = in.readBoolean();
            this.isUserActive = in.readBoolean();
            this.isInstall = in.readBoolean();
            this.isScreenView = in.readBoolean();
            this.isOutcome = in.readBoolean();

            boolean hasCurrency = in.readBoolean();
            if (hasCurrency) {
                this.revenueCurrency = in.readUTF();
            }
            this.revenueMicros = in.readLong();
            this.isCrash = in.readBoolean();
            this.isFatalCrash = in.readBoolean();
        }
        else {
            throw new IOException();
        }
    }
}
