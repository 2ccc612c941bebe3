package com.jalnetra.backbone.api.closures;

import android.support.annotation.Keep;

import com.jalnetra.backbone.api.objects.EventData;

/**
 * Function with 1 input argument
 *
 * @param <E> the exception which has been intercepted
 */
@Keep
@FunctionalInterface
public interface OnExceptionClosure0<C, E extends Throwable> {

    /**
     * <h1>Uses Closure to convert a user action
     * into valid event data values</h1>
     *
     * @return the resulting <b>EventData</b>
     *
     */
    EventData getValue(C context_, E e_) throws Exception;
}
