package com.jalnetra.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Values kept under a key across starts, as serialized objects in the app's files.
 */
public class PersistantData {

    private static File getFile(Context context, String key) {
        File dir = new File(context.getFilesDir(), "PersistantData");
        dir.mkdirs();
        return new File(dir, key);
    }

    public static synchronized void save(Context context, String key, Object value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile(context, key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            Log.e("PersistantData", "Could not save " + key, e);
        }
    }

    /**
     * The saved value, or the default when none was saved or it does not read back.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T load(Context context, String key, T defaultValue) {
        File file = getFile(context, key);
        if (!file.exists()) {
            return defaultValue;
        }
        try (ObjectInputStream in = new IgnoreSUIDInputStream(new FileInputStream(file))) {
            return (T) in.readObject();
        } catch (Exception e) {
            Log.e("PersistantData", "Could not load " + key, e);
            return defaultValue;
        }
    }
}
