package com.jalnetra.backbone.api.closures;

import android.support.annotation.Keep;

import com.jalnetra.backbone.api.objects.EventData;

/**
 * Function with 5 input arguments
 *
 * @param <E> the exception which has been intercepted
 * @param <T0> the parameter of the method
 * @param <T1> the parameter of the method
 * @param <T2> the parameter of the method
 * @param <T3> the parameter of the method
 */
@Keep
@FunctionalInterface
public interface OnExceptionClosure4<C, E extends Throwable, T0, T1, T2, T3> {

    /**
     * <h1>Uses Closure to convert a user action
     * into valid event data values</h1>
     *
     * @return the resulting <b>EventData</b>
     *
     */
    EventData getValue(C context_, T0 t0_, T1 t1_, T2 t2_, T3 t3_, E e_) throws Exception;
}
