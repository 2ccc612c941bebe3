/*
 * Caches the default SharedPreferences for the last context passed, so repeated calls with the
 * same Context object skip the PreferenceManager lookup.
 */
package com.jalnetra.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalnetra.backbone.runtime.FieldMetadata;
import com.jalnetra.backbone.runtime.UserClass;

@UserClass
public class DefaultSharedPreferences {

    @FieldMetadata(field = -2485879352551923648L)
    private static Context lastContext;
    @FieldMetadata(field = -4057988636027216583L)
    private static SharedPreferences lastPrefs;

    public static SharedPreferences get(Context cntx) {
        // Compares by reference, so a different Context object refetches the preferences and
        // replaces the cache.
        if (lastContext == cntx) {
            return lastPrefs;
        } else {
            lastContext = cntx;
            lastPrefs = PreferenceManager.getDefaultSharedPreferences(cntx);
            return lastPrefs;
        }
    }

}
