package com.jalnetra.backbone.api.closures;

import android.support.annotation.Keep;

import com.jalnetra.backbone.api.objects.EventData;
import com.jalnetra.backbone.api.objects.MarketReferrer;

/**
 * Function with 1 input argument
 *
 */
@Keep
@FunctionalInterface
public interface OnMarketImpressionClosure {

    /**
     * <h1>Uses Closure to convert a user action
     * into valid event data values</h1>
     *
     * @return the resulting <b>EventData</b>
     *
     */
    EventData apply(MarketReferrer marketReferrer_) throws Exception;
}
