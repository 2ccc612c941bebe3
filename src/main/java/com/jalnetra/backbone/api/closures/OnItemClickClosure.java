package com.jalnetra.backbone.api.closures;

import android.app.Activity;
import android.support.annotation.Keep;
import android.view.View;

import com.jalnetra.backbone.api.objects.EventData;

/**
 * Function with 5 input arguments
 *
 * @param <A> the activity class which has been clicked
 */
@Keep
@FunctionalInterface
public interface OnItemClickClosure<A extends Activity> {

    /**
     * <h1>Uses Closure to convert a user action
     * into valid event data values</h1>
     *
     * @return the resulting <b>EventData</b>
     *
     */
    EventData getValue(A activity_, View parent, Object adapter, int pos, View view) throws Exception;
}
