package com.jalnetra.backbone.api.closures;

import android.app.Activity;
import android.support.annotation.Keep;
import android.view.MenuItem;

import com.jalnetra.backbone.api.objects.EventData;

/**
 * Function with 2 input arguments
 *
 */
@Keep
@FunctionalInterface
public interface OnMenuItemSelectedClosure<A extends Activity> {

    /**
     * <h1>Uses Closure to convert a user action
     * into valid event data values</h1>
     *
     * @return the resulting <b>EventData</b>
     *
     */
    EventData getValue(A activity_, MenuItem item_) throws Exception;
}
