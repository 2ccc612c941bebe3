package com.jalnetra.backbone.api.closures;

import android.support.annotation.Keep;

import com.jalnetra.backbone.api.objects.EventData;

/**
 * Function with 2 input arguments
 *
 */
@Keep
@FunctionalInterface
public interface OnCrashClosure {

    /**
     * <h1>Uses Closure to convert a user action
     * into valid event data values</h1>
     *
     * @return the resulting <b>EventData</b>
     *
     */
    EventData getValue(Thread thread_, Throwable throwable_) throws Exception;
}
