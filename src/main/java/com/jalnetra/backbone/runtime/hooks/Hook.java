package com.jalnetra.backbone.runtime.hooks;

/**
 * Class used to contain probe configuration for a probed method
 */
public abstract class Hook extends AppHook {
    /**
     * Concrete hooks must supply the event name; there is no default.
     */
    public abstract String getEventName();
}
