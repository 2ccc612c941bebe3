package com.jalnetra.backbone.api.closures;

import android.support.annotation.Keep;

import com.jalnetra.backbone.api.objects.EventData;

/**
 * Function with 2 input arguments
 *
 * @param <E> the exception which has been intercepted
 * @param <T0> the first argument of the method
 */
@Keep
@FunctionalInterface
public interface OnExceptionClosure1<C, E extends Throwable, T0> {

    /**
     * <h1>Uses Closure to convert a user action
     * into valid event data values</h1>
     *
     * @return the resulting <b>EventData</b>
     *
     */
    EventData getValue(C context_, T0 t0_, E e_) throws Exception;
}
