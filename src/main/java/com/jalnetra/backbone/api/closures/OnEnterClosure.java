package com.jalnetra.backbone.api.closures;

import android.support.annotation.Keep;

import com.jalnetra.backbone.api.objects.EventData;

/**
 * Function with any input arguments.
 *
 */
@Keep
@FunctionalInterface
public interface OnEnterClosure<C> {

    /**
     * <h1>Uses Closure to convert a user action
     * into valid event data values</h1>
     *
     * @return the resulting <b>EventData</b>
     *
     */
    EventData getValue(C context_, Object... args_) throws Exception;
}
