/*
 * Holds one process-wide Runtime in a static field. get returns null until set has been called.
 */
package com.jalnetra.backbone.api.runtime;

public class RuntimeHolder {

    private static Runtime runtime;

    public static void set(Runtime runtime) {
        RuntimeHolder.runtime = runtime;
    }

    public static Runtime get() {
        return runtime;
    }

}
