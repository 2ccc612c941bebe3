/*
 * Tracks clicks on notifications whose PendingIntents were created through getActivity.
 * getActivity tags each intent with a random id and remembers the PendingIntent. onNotification
 * matches the posted notification's content, delete and action PendingIntents to those ids and
 * saves one JSON file per id, describing the notification and which action it is. When an activity
 * later starts, onIntent reads the id from its intent, loads that file and reports the click. The
 * in-memory map links calls within one process, and the files carry the saved actions until a
 * click arrives.
 */
package com.jalnetra.backbone.runtime.integrations;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import com.jalnetra.backbone.api.objects.UserNotification;
import com.jalnetra.backbone.api.objects.UserNotificationAction;
import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.hooks.HookController;
import com.jalnetra.backbone.runtime.util.RuntimeLog;
import com.jalnetra.backbone.runtime.util.Storage;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

@SuppressWarnings({ "all", "warnings" })
public class NotificationActions {

    // Replaces PendingIntent.getActivity: it tags the intent with a random int extra, creates the
    // PendingIntent and keeps it in pendingIntents under that number, so onNotification can later
    // recover the number from the PendingIntent alone. It must be called before the notification
    // that uses the PendingIntent is posted.
    public static PendingIntent getActivity(Context context, int id, Intent itt, int flags, Bundle options) {
        int randomId = new Random().nextInt();
        itt.putExtra(BACKBONE_INTENT_EXTRA, randomId);
        PendingIntent pendingIntent;
        // The overload with options exists only from API 16 (JELLY_BEAN); below that, or when
        // options is null, the call is made without them.
        if(options==null || Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN){
            pendingIntent = PendingIntent.getActivity(context, id, itt, flags);
        } else{
            pendingIntent = PendingIntent.getActivity(context, id, itt, flags, options);
        }
        // A repeated random number replaces the earlier entry, and no code here ever removes
        // entries.
        pendingIntents.put(randomId, pendingIntent);
        RuntimeLog.d("Notifications","Create PendingIntent "+randomId);
        return pendingIntent;
    }

    private static final String BACKBONE_INTENT_EXTRA = "BACKBONE_INTENT";
    // Held in memory only, so PendingIntents created before a process restart can no longer be
    // resolved, although files saved earlier remain.
    private static final Map<Integer,PendingIntent> pendingIntents = new HashMap<>();

    // Looks up the tag id of the content intent, the delete intent and, from API 19, each action
    // button, and saves a file naming that action. Intents not created through getActivity have no
    // id and are skipped. The notification is reported in every case.
    public static void onNotification(String tag, int id, Notification notification) {
        UserNotification userNotification = createUserNotification(id, notification);
        if(notification.contentIntent!=null){
            Integer pendingIntentId = getPendingIntentId(notification.contentIntent);
            if(pendingIntentId!=null){
                saveAction(pendingIntentId, userNotification,UserNotificationAction.CONTENT_ACTION_NAME);
            }
        }
        if(notification.deleteIntent!=null){
            Integer pendingIntentId = getPendingIntentId(notification.deleteIntent);
            if(pendingIntentId!=null){
                saveAction(pendingIntentId, userNotification,UserNotificationAction.DELETE_ACTION_NAME);
            }
        }
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            if (notification.actions != null) {
                for (Notification.Action action : notification.actions) {
                    Integer iId = getPendingIntentId(action.actionIntent);
                    if (iId != null) {
                        // An action without a title is saved with a null name.
                        saveAction(iId, userNotification, action.title==null?null:action.title.toString());
                    }
                }
            }
        }
        HookController.onNotification(userNotification);
    }

    // Searches linearly with PendingIntent.equals, which matches PendingIntents for the same
    // operation from the same package, and returns the first matching id or null.
    private static Integer getPendingIntentId(PendingIntent pi){

        Iterator<Map.Entry<Integer,PendingIntent>> iterator = pendingIntents.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<Integer,PendingIntent> entry = iterator.next();
            PendingIntent ePi = entry.getValue();
            if(ePi.equals(pi)){
                return entry.getKey();
            }
        }
        return null;
    }

    // Keeps only extras whose values are CharSequence, Integer or Boolean, stored as strings; all
    // others are dropped. Before API 19 the extras stay empty, and the group is read only from API
    // 21.
    private static UserNotification createUserNotification(int id, Notification notification) {
        Map<String, String> extras = new HashMap<>();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            if (notification.extras != null) {
                Iterator<String> iterator = notification.extras.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = notification.extras.get(key);
                    if (value instanceof CharSequence) {
                        extras.put(key, value.toString());
                    } else if (value instanceof Integer) {
                        extras.put(key, value.toString());
                    } else if (value instanceof Boolean) {
                        extras.put(key, value.toString());
                    }
                }
            }
        }
        String group = null;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            group = notification.getGroup();
        }
        return new UserNotification(RT.getApplication(), id, group, extras);
    }

    // Writes name, id, group and extras as one JSON object to the file named by the tag id,
    // replacing any earlier file for that id; on an IOException the action is simply not saved.
    private static void saveAction(Integer pendingIntentId, UserNotification userNotification, String intentName) {
        try {
            RuntimeLog.d("Notifications","Save action "+intentName+" as "+pendingIntentId);
            File file = getFile(pendingIntentId);
            // Creates the notifications directory on first use.
            file.getParentFile().mkdirs();
            FileWriter stream = new FileWriter(file);
            JsonWriter writer = new JsonWriter(stream);
            writer.beginObject();
            writer.name("name").value(intentName);
            writer.name("id").value(userNotification.getId());
            writer.name("group").value(userNotification.getGroup());
            writer.name("extras");
            writer.beginObject();
            Iterator<Map.Entry<String, String>> iterator = userNotification.getExtras().entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> e = iterator.next();
                writer.name(e.getKey()).value(e.getValue());
            }
            writer.endObject();
            writer.endObject();
            writer.close();
        } catch (IOException e) {

        }
    }

    private static void deleteAction(Integer pendingIntentId) {
        File file = getFile(pendingIntentId);
        file.delete();
    }

    // Reads a file written by saveAction back into a UserNotificationAction bound to the given
    // activity. Unknown keys are skipped, and a missing or unreadable file gives null.
    private static UserNotificationAction loadAction(Activity ca, int pendingIntentId){
        try (FileReader stream = new FileReader(getFile(pendingIntentId))) {
            String name = null;
            String group = null;
            int id = 0;
            Map<String, String> extras = new HashMap<>();
            JsonReader reader = new JsonReader(stream);
            reader.beginObject();
            while (reader.hasNext()) {
                String token = reader.nextName();
                if (token.equals("name")) {
                    if(reader.peek()== JsonToken.NULL){
                        reader.nextNull();
                    } else {
                        name = reader.nextString();
                    }
                } else if (token.equals("id")) {
                    // saveAction writes the id as a JSON number, so it is read as a long and cast
                    // back to int.
                    id = (int) reader.nextLong();
                } else if (token.equals("group")) {
                    if(reader.peek()== JsonToken.NULL){
                        reader.nextNull();
                    } else {
                        group = reader.nextString();
                    }
                } else if (token.equals("extras")) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String key = reader.nextName();
                        // The extras values are always strings, because that is how saveAction
                        // writes them.
                        String value = reader.nextString();
                        extras.put(key,value);
                    }
                    reader.endObject();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            return new UserNotificationAction(new UserNotification(RT.getApplication(),id,group,extras),ca,name);
        } catch (IOException e){
            return null;
        }
    }

    // One file per tag id; for example, id 12345 is stored as "12345" in the no-backup
    // notifications directory.
    private static File getFile(int pendingIntentId) {
        return new File(getDir(), pendingIntentId+"");
    }

    private static File getDir(){
        return Storage.getBackboneNoBackupFilesSubDirectory(RT.getApplication(), "notifications");
    }

    // Takes the intent that started an activity, and returns true after reporting a click only
    // when the intent carries a tag id with a saved action. A missing extra reads as -1, which
    // loads nothing unless a file named -1 exists.
    public static boolean onIntent(Activity activity, Intent intent) {
        if(intent!=null && intent.getExtras()!=null){
            int pendingIntentId = intent.getExtras().getInt(BACKBONE_INTENT_EXTRA, -1);
            UserNotificationAction action = NotificationActions.loadAction(activity,pendingIntentId);
            if(action!=null){
                RuntimeLog.d("Notifications","Load action "+action.getName()+" for "+pendingIntentId);
                HookController.onNotificationClick(action);
                return true;
            }
        }
        return false;
    }
}
