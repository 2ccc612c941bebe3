package com.jalnetra.util;

import android.content.Context;

import com.jalnetra.backbone.runtime.UserClass;

@UserClass
public class AndroidHelper {

    /**
     * Falls back to the given context when there is no application context, so a non-null argument
     * never gives null.
     */
    public static Context getApplicationContext(Context cntx) {
        Context nwcntx = cntx.getApplicationContext();
        return (nwcntx != null ? nwcntx : cntx);
    }

}
