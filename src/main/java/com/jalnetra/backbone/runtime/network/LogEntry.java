/*
 * Wraps an EventDataImpl with event, device, session, app and timing metadata and renders the
 * whole event as one JSON object. Fields go in with putOpt, so null values are left out, and some
 * numbers are written as decimal strings. Parameters become an array of key/value objects whose
 * value key names the type. The exception and the UI scene are each built as a separate JSON
 * object and embedded as a string, not as nested objects.
 */
package com.jalnetra.backbone.runtime.network;

import android.util.Pair;

import com.jalnetra.backbone.api.objects.UIScene;
import com.jalnetra.backbone.api.objects.UISceneWidget;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogEntry {
    public static final int FORMAT_VERSION = 2;

    public EventDataImpl params;
    public String variantName;
    public String deviceId;
    public String sessionId;
    public String applicationId;
    public int appVersionCode;
    public long timestampMicros;
    public long probesBuildTime;
    public String eventName;
    public String eventId;
    public String propertyEventId;
    public long propertyEventTime;
    public long recordingStartTime;
    public String processName;

    /**
     * Recurses through getCause, so every cause in the chain is nested under "cause". A null
     * message is left out, since org.json drops a key that is put with a null value.
     */
    private JSONObject toJsonObject(Throwable ex) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("exceptionClassName", ex.getClass().getName());
        result.put("message", ex.getMessage());
        JSONArray arr = new JSONArray();
        if (ex.getStackTrace() != null) {
            for (StackTraceElement el : ex.getStackTrace()) {
                arr.put(toJsonObject(el));
            }
        }
        result.put("stackTrace", arr);
        if (ex.getCause() != null) {
            result.put("cause", toJsonObject(ex.getCause()));
        }
        return result;
    }

    /**
     * A missing file name is left out, and the line number is negative when it is unavailable, for
     * example for native frames.
     */
    private JSONObject toJsonObject(StackTraceElement el) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("className", el.getClassName());
        result.put("methodName", el.getMethodName());
        result.put("fileName", el.getFileName());
        result.put("line", el.getLineNumber());
        return result;
    }

    /**
     * A null scene gives null, and the caller's putOpt then leaves the uiScene key out.
     */
    private String toJsonString(UIScene scene) throws JSONException {
        if (scene == null) {
            return null;
        }

        JSONObject result = new JSONObject();
        result.put("deviceWidth", scene.deviceWidth);
        result.put("deviceHeight", scene.deviceHeight);
        result.put("imeHeight", scene.imeHeight);
        result.put("isWatch", scene.isWatch);
        result.put("pressedBackKey", scene.pressedBackKey);
        result.put("pressedKey", scene.pressedKey);
        result.put("touchX", scene.touchX);
        result.put("touchY", scene.touchY);
        result.put("touchX2", scene.touchX2);
        result.put("touchY2", scene.touchY2);

        JSONArray wArray = new JSONArray();

        // Widgets keep their list order, and a null widget stays as a JSON null so that the
        // positions of the other widgets do not shift.
        for (UISceneWidget w : scene.widgets) {
            if (w != null) {
                JSONObject wo = new JSONObject();
                wo.put("x", w.x);
                wo.put("y", w.y);
                wo.put("width", w.width);
                wo.put("height", w.height);
                wo.put("fill", w.fill);
                wo.put("text", w.text);
                wo.put("textAlignTop", w.textAlignTop);
                wArray.put(wo);
            }
            else {
                wArray.put(null);
            }
        }

        result.put("widgets", wArray);

        return result.toString();
    }

    /**
     * When a root location is present, the root frame and the class name of the throwable that
     * owns it are added next to the full exception tree.
     */
    private String toJsonString(Throwable ex, Pair<Throwable, StackTraceElement> exceptionRootLocation) throws JSONException {
        if (ex == null) {
            return null;
        }

        JSONObject root = toJsonObject(ex);

        if (exceptionRootLocation != null) {
            root.putOpt("exceptionRootLocation", toJsonObject(exceptionRootLocation.second));
            root.putOpt("exceptionRootClassName", exceptionRootLocation.first.getClass().getName());
        }

        return root.toString();
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject result = new JSONObject();
        // A zero timestamp is left out, and any other value is written as a decimal string, e.g.
        // 1500 becomes "1500".
        result.putOpt("timestampMicros", timestampMicros == 0 ? null : Long.toString(timestampMicros));
        result.putOpt("variantName", variantName);
        // An int is never null, so appVersionCode is always present, 0 included.
        result.putOpt("appVersionCode", appVersionCode);
        result.putOpt("applicationId", applicationId);
        result.putOpt("deviceId", deviceId);
        result.putOpt("sessionId", sessionId);
        result.putOpt("eventId", eventId);
        result.putOpt("processName", processName);
        result.putOpt("eventName", eventName);
        result.putOpt("propertyEventId", propertyEventId);
        // Only negative times are left out; zero is kept and written as "0".
        result.putOpt("propertyEventTimestamp", propertyEventTime < 0 ? null : Long.toString(propertyEventTime));
        result.putOpt("recordingStartTimestamp", recordingStartTime < 0 ? null : Long.toString(recordingStartTime));
        result.putOpt("probesTimestamp", Long.toString(probesBuildTime));
        // Without parameters the params key is left out completely, not written as an empty array.
        if (!params.paramsMap.isEmpty()) {
            JSONArray arr = new JSONArray();
            result.put("params", arr);
            for (Map.Entry<String, ParamValue> entry : params.paramsMap.entrySet()) {
                JSONObject item = new JSONObject();
                ParamValue value = entry.getValue();
                JSONObject jvalue = new JSONObject();
                if (value.stringValue != null) {
                    jvalue.put("stringValue", value.stringValue);
                }
                else if (value.longValue != null) {
                    jvalue.put("longValue", value.longValue);
                }
                else if (value.doubleValue != null) {
                    jvalue.put("doubleValue", value.doubleValue);
                }
                else if (value.booleanValue != null) {
                    jvalue.put("booleanValue", value.booleanValue);
                }
                else {
                    // An entry with no value field set is skipped, together with its key.
                    continue;
                }
                item.put("key", entry.getKey());
                item.put("value", jvalue);
                arr.put(item);
            }
        }

        result.putOpt("summary", params.summary);
        // putOpt skips only null, so these boolean flags are always written, false included.
        result.putOpt("isAudienceProperty", params.isProperty);
        result.putOpt("isUserAction", params.isUserActive);
        result.putOpt("isScreenView", params.isScreenView);
        result.putOpt("isInstall", params.isInstall);
        result.putOpt("isOutcome", params.isOutcome);
        // Revenue is written only with a currency; with a null currency neither key appears, even
        // when revenueMicros is non-zero.
        result.putOpt("revenueMicros", params.revenueCurrency != null ? params.revenueMicros : null);
        result.putOpt("revenueCurrency", params.revenueCurrency);
        result.putOpt("isCrash", params.isCrash);
        result.putOpt("isFatalCrash", params.isFatalCrash);
        result.putOpt("exception", toJsonString(params.exception, params.exceptionRootLocation));
        result.putOpt("uiScene", toJsonString(params.uiScene));

        return result;
    }

    public LogEntry() {}

    /**
     * Used by EventDataImpl.toString; all metadata stays at default values.
     */
    public LogEntry(EventDataImpl params) {
        this.params = params;
    }

    /**
     * applicationId and variantName are converted with toString, so both must be non-null.
     */
    public LogEntry(String eventId,
                    String eventName,
                    EventDataImpl params,
                    long timestampMicros,
                    long probesBuildTime,
                    CharSequence variantName,
                    int appVersionCode,
                    CharSequence applicationId,
                    String deviceId,
                    String sessionId,
                    String processName,
                    String propertyEventId,
                    long propertyEventTime,
                    long recordingStartTime
    ) {
        this.params = params;
        this.timestampMicros = timestampMicros;
        this.probesBuildTime = probesBuildTime;
        this.applicationId = applicationId.toString();
        this.appVersionCode = appVersionCode;
        this.variantName = variantName.toString();
        this.deviceId = deviceId;
        this.sessionId = sessionId;
        this.processName = processName;
        this.eventName = eventName;
        this.eventId = eventId;
        this.propertyEventId = propertyEventId;
        this.propertyEventTime = propertyEventTime;
        this.recordingStartTime = recordingStartTime;
    }
}
