package com.jalnetra.backbone.api.closures;

import android.support.annotation.Keep;

import com.jalnetra.backbone.api.objects.EventData;

/**
 * Function with 2 input arguments
 *
 * @param <T0> the first parameter of the method
 * @param <T1> the second parameter of the method
 */
@Keep
@FunctionalInterface
public interface OnEnterClosure2<C, T0, T1> {

    /**
     * <h1>Uses Closure to convert a user action
     * into valid event data values</h1>
     *
     * @return the resulting <b>EventData</b>
     *
     */
    EventData getValue(C context_, T0 t0_, T1 t1_) throws Exception;
}
