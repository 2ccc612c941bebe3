/*
 * Holds a notification's context, id, group and string extras, with typed getters that parse the
 * stored string on each call.
 */
package com.jalnetra.backbone.api.objects;

import android.content.Context;
import android.support.annotation.Keep;

import com.jalnetra.backbone.api.runtime.RuntimeHolder;

import java.util.Map;

@Keep
public class UserNotification {
    private final Context context;
    private final Map<String,String> extras;
    private final int id;
    private final String group;

    public UserNotification(Context context,int id, String group,Map<String,String> extras){
        this.extras = extras;
        this.context = context;
        this.id = id;
        this.group = group;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public boolean hasExtra(String key){
        return extras.containsKey(key);
    }

    public String getStringExtra(String key){
        return extras.get(key);
    }

    /**
     * Throws NumberFormatException when the key is missing or its value is not a decimal int, such
     * as "12a".
     */
    public int getIntExtra(String key){
        return Integer.parseInt(extras.get(key));
    }

    /**
     * Never throws on a missing key: true only for "true" in any letter case, so "TRUE" gives true
     * and "yes" or an absent key gives false.
     */
    public boolean getBooleanExtra(String key){
        return Boolean.parseBoolean(extras.get(key));
    }

    public int getId() {
        return id;
    }

    public String getGroup() {
        return group;
    }

    @Override
    public String toString() {
        return RuntimeHolder.get().identifier(this);
    }
}
