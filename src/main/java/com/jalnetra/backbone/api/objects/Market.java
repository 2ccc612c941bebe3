package com.jalnetra.backbone.api.objects;

import android.support.annotation.Keep;

import com.jalnetra.backbone.api.runtime.RuntimeHolder;

/**
 * The store or installer a package came from, such as "com.android.vending"; the name may be null.
 */
@Keep
public class Market {
    private final String packageName;

    public Market(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public String toString() {
        return RuntimeHolder.get().identifier(this);
    }
}
