package com.jalnetra.backbone.runtime.probes;

import java.util.regex.Pattern;

/**
 * Event and parameter names are lowercase snake_case: a letter, then letters, digits or '_', at
 * most 40 characters.
 */
public class NameCheck {
    private static final Pattern NAME = Pattern.compile("[a-z][a-z0-9_]{0,39}");

    public static boolean checkEventName(String name) {
        return name != null && NAME.matcher(name).matches();
    }

    public static boolean checkParameterName(String name) {
        return name != null && NAME.matcher(name).matches();
    }
}
