package com.jalnetra.backbone.api.closures;

import android.support.annotation.Keep;

import com.jalnetra.backbone.api.objects.EventData;

/**
 * Function with 1 input argument
 *
 * @param <T0> the parameter of the method
 */
@Keep
@FunctionalInterface
public interface OnEnterClosure1<C, T0> {

    /**
     * <h1>Uses Closure to convert a user action
     * into valid event data values</h1>
     *
     * @return the resulting <b>EventData</b>
     *
     */
    EventData getValue(C context_, T0 t0_) throws Exception;
}
