/*
 * Wraps a referrer query string with its market and pulls UTM-style parameters out of it on
 * demand, parsing the string again on each call. Any failure while parsing yields null or false
 * instead of an exception.
 */
package com.jalnetra.backbone.api.objects;

import android.net.Uri;
import android.support.annotation.Keep;

import com.jalnetra.backbone.api.runtime.RuntimeHolder;

@Keep
public class MarketReferrer {
    private final String url;
    private final Market market;

    public MarketReferrer(Market market,String url){
        this.market = market;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getSource() {
        try {
            String value = getUri().getQueryParameter("utm_source");
            // The literal "(not set)" is treated as absent and returned as null, as in getCampaign
            // and getMedium; getTerm returns it unchanged.
            return "(not set)".equals(value) ? null : value;
        } catch (Throwable ignore) {
            return null;
        }
    }

    public boolean isPcampaignid() {
        try {
            return getUri().getQueryParameter("pcampaignid") != null;
        } catch (Throwable ignore) {
            return false;
        }
    }

    public String getCampaign() {
        try {
            String value = getUri().getQueryParameter("utm_campaign");
            return "(not set)".equals(value) ? null : value;
        } catch (Throwable ignore) {
            return null;
        }
    }

    private Uri getUri(){
        // A fixed scheme, host and ? in front make the stored string the query of a hierarchical
        // URI, so getQueryParameter can read it; for "utm_source=ads&utm_medium=cpc", getSource
        // gives "ads". A null url becomes the query "null", so each getter returns null or false.
        return Uri.parse("http://link?"+url);
    }

    public String getMedium() {
        try {
            String value = getUri().getQueryParameter("utm_medium");
            return "(not set)".equals(value) ? null : value;
        } catch (Throwable ignore) {
            return null;
        }
    }

    public String getTerm() {
        try {
            return getUri().getQueryParameter("utm_term");
        } catch (Throwable ignore) {
            return null;
        }
    }

    public Market getMarket() {
        return market;
    }

    @Override
    public String toString() {
        return RuntimeHolder.get().identifier(this);
    }
}
