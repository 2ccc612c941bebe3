/*
 * Holds an app's market, application id and signature flag, and reports a signature match only for
 * ids outside three platform prefixes.
 */
package com.jalnetra.backbone.api.objects;

import android.support.annotation.Keep;

@Keep
public class AppInfo {
    private final Market market;
    private final String applicationId;
    private final boolean hasMySignature;

    public AppInfo(Market market, String applicationId, boolean hasMySignature) {
        this.market = market;
        this.applicationId = applicationId;
        this.hasMySignature = hasMySignature;
    }

    public Market getMarket() {
        return market;
    }

    public String getApplicationId() {
        return applicationId;
    }

    /**
     * True only when the flag is set and the id does not start with com.google., android. or
     * androidx.; for "androidx.core" with the flag set it returns false. A null id throws only
     * when the flag is true, because && skips isSystemApp otherwise.
     */
    public boolean hasMySignature() {
        return hasMySignature && !isSystemApp();
    }

    private boolean isSystemApp() {
        return applicationId.startsWith("com.google.") ||
               applicationId.startsWith("android.") ||
               applicationId.startsWith("androidx.");
    }
}
