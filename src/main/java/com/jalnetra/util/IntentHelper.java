package com.jalnetra.util;

import android.content.Intent;

import java.io.Serializable;

public class IntentHelper {

    public static void putExtra(Intent intent, String name, Serializable value) {
        intent.putExtra(name, value);
    }

    /**
     * The extra, or null when the intent or the extra is missing.
     */
    public static Object getObject(Intent intent, String name) {
        return intent == null ? null : intent.getSerializableExtra(name);
    }
}
