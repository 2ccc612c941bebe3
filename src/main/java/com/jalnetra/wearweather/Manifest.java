/*
 * Declares a permission name constant, nested under permission, for other code to reference.
 */
package com.jalnetra.wearweather;

public final class Manifest {
    public static final class permission {
        /**
         * In App Billing
         */
        public static final String iab = "com.jalnetra.wearweather.permission.iab";
    }
}
