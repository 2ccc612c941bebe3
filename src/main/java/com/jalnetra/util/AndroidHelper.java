/*
 * Small Android helpers that resolve the application context with a fallback and apply margins
 * given in dp as pixels.
 */
package com.jalnetra.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jalnetra.backbone.runtime.UserClass;

@UserClass
public class AndroidHelper {

    public static Context getApplicationContext(Context cntx) {
        Context nwcntx = cntx.getApplicationContext();
        // Falls back to the given context when the application context is null, so a non-null
        // input never yields null.
        return (nwcntx != null ? nwcntx : cntx);
    }

    /**
     * Sets the view's margins, given in dp, when its layout parameters take margins.
     */
    public static void setLayoutMarginsDp(View view, float left, float top, float right, float bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            // Pixels are dp times density, rounded; at density 2.0, 8 dp gives 16 px, and at 1.5,
            // 1.5 dp gives 2.25, rounded to 2.
            float density = view.getResources().getDisplayMetrics().density;
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(Math.round(left * density),
                    Math.round(top * density), Math.round(right * density), Math.round(bottom * density));
            // Needed so the changed margins take effect on the next layout pass.
            view.requestLayout();
        }
    }

}
