/*
 * Immutable description of an in-app product whose string form comes from the runtime, not from
 * its own fields.
 */
package com.jalnetra.backbone.api.objects;

import android.support.annotation.Keep;

import com.jalnetra.backbone.api.runtime.RuntimeHolder;

@Keep
public class InAppProduct {
    private final String productId;
    private final long priceInMicros;
    private final String currencyCode;
    private final Market market;
    private final boolean isSubscription;

    /**
     * Arguments run market, id, subscription flag, price, currency; productId and currencyCode are
     * both Strings, so swapping them still compiles.
     */
    public InAppProduct(Market market,String productId,boolean isSubscription,long priceInMicros,String currencyCode) {
        this.productId = productId;
        this.priceInMicros = priceInMicros;
        this.currencyCode = currencyCode;
        this.market = market;
        this.isSubscription = isSubscription;
    }

    public String getProductId() {
        return productId;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public long getPriceInMicros() {
        return priceInMicros;
    }

    public Market getMarket() {
        return market;
    }

    public boolean isSubscription() {
        return isSubscription;
    }

    @Override
    public String toString() {
        return RuntimeHolder.get().identifier(this);
    }
}
