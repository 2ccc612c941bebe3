package com.jalnetra.backbone.api.closures;

import android.app.Activity;
import android.support.annotation.Keep;

import com.jalnetra.backbone.api.objects.EventData;

/**
 * Function with 1 input argument
 *
 */
@Keep
@FunctionalInterface
public interface OnActivityClosure {

    /**
     * <h1>Uses Closure to convert a user action
     * into valid event data values</h1>
     *
     * @return the resulting <b>EventData</b>
     *
     */
    EventData getValue(Activity activity_) throws Exception;
}
