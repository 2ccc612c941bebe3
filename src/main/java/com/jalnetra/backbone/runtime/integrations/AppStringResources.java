package com.jalnetra.backbone.runtime.integrations;

import android.content.res.Resources;

import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.network.AnonymizedText;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reverse lookup of the app's string resources: a text that one of them holds is named by its
 * resource entry. The probes' own strings count as known text and stand for themselves.
 */
class AppStringResources {
    private Map<String, String> namesByText;
    private Set<String> probesStrings = new HashSet<String>();

    void setProbesStrings(List<String> probesStrings) {
        this.probesStrings = new HashSet<String>(probesStrings);
    }

    /**
     * The text itself when it is known, else its anonymised form.
     */
    String getAnonymousText(CharSequence text) {
        if (text == null) {
            return null;
        }
        String name = getResourceName(text);
        return name != null ? text.toString() : AnonymizedText.anonymize(text);
    }

    /**
     * The entry name of the app string that holds this text, the text itself for a probes string,
     * or null.
     */
    String getResourceName(CharSequence text) {
        if (text == null) {
            return null;
        }
        String value = text.toString();
        if (probesStrings.contains(value)) {
            return value;
        }
        return getNamesByText().get(value);
    }

    private synchronized Map<String, String> getNamesByText() {
        if (namesByText == null) {
            namesByText = new HashMap<String, String>();
            Resources resources = RT.getApplication().getResources();
            try {
                Class<?> strings = Class.forName(RT.getApplication().getPackageName() + ".R$string");
                for (Field field : strings.getFields()) {
                    String text = resources.getString(field.getInt(null));
                    if (!namesByText.containsKey(text)) {
                        namesByText.put(text, field.getName());
                    }
                }
            } catch (Throwable t) {
                // No R class for the package: only the probes strings are known.
            }
        }
        return namesByText;
    }
}
