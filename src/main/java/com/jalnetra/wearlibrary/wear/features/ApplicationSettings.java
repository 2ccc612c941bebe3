package com.jalnetra.wearlibrary.wear.features;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnetra.util.DefaultSharedPreferences;
import com.jalnetra.wearlibrary.wear.connection.Connection;

import java.util.Map;
import java.util.Set;

/**
 * The watch's end of the phone's ApplicationSettings: the phone's settings screen holds the watch
 * app's preferences and sends all their values with "/settings_update" (UTF preferences file name,
 * "" for the default preferences, then the map of the values with "__sync_version"), which are
 * written here. At connect the watch asks with "/settings_get" (UTF file name, long sync version),
 * which the phone answers with an update when its version differs.
 */
public class ApplicationSettings implements Connection.Protocol {
    private static final String SYNC_VERSION = "__sync_version";

    private Context context;

    @Override
    public void init(Context context, com.jalnetra.wearlibrary.phone.connection.Connection connection) {
        this.context = context;
    }

    /**
     * A watch that never got the phone's settings asks with version 0, which the phone never has.
     */
    @Override
    public void onConnected() {
        final long syncVersion = getPrefs("").getLong(SYNC_VERSION, 0);
        Connection.send(context, "/settings_get", out -> {
            out.writeUTF("");
            out.writeLong(syncVersion);
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onMessageReceived(String node, String path, Connection.MessageInputStream in) throws Exception {
        if (!"/settings_update".equals(path)) {
            return;
        }
        SharedPreferences.Editor editor = getPrefs(in.readUTF()).edit();
        for (Map.Entry<String, ?> entry : ((Map<String, ?>) in.readObject()).entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                editor.putString(entry.getKey(), (String) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else if (value instanceof Set) {
                editor.putStringSet(entry.getKey(), (Set<String>) value);
            }
        }
        editor.commit();
    }

    private SharedPreferences getPrefs(String preferencesFileName) {
        return preferencesFileName.isEmpty() ? DefaultSharedPreferences.get(context) : context.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
    }
}
