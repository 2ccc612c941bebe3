package com.jalnetra.googleapis;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the app's Google API providers, which need the activity's results and permission
 * answers: the activity hands them on to every provider, or to one.
 */
public abstract class GoogleApiProviderBase {
    private static final List<GoogleApiProviderBase> providers = new ArrayList<GoogleApiProviderBase>();

    protected GoogleApiProviderBase() {
        synchronized (providers) {
            providers.add(this);
        }
    }

    protected abstract void onResult(Activity activity, int requestCode, int resultCode, Intent data);

    protected abstract void onPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    /**
     * To that provider, or to all of them when it is null.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, GoogleApiProviderBase provider) {
        for (GoogleApiProviderBase each : getProviders(provider)) {
            each.onResult(activity, requestCode, resultCode, data);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (GoogleApiProviderBase each : getProviders(null)) {
            each.onPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    private static List<GoogleApiProviderBase> getProviders(GoogleApiProviderBase provider) {
        synchronized (providers) {
            List<GoogleApiProviderBase> list = new ArrayList<GoogleApiProviderBase>();
            if (provider != null) {
                list.add(provider);
            } else {
                list.addAll(providers);
            }
            return list;
        }
    }
}
