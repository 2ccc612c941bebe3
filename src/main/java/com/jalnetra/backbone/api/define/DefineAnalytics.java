/*
 * Declares a kept interface that defines or undefines an event by name and takes a Throwable.
 */
package com.jalnetra.backbone.api.define;

import android.support.annotation.Keep;

@Keep
public interface DefineAnalytics {

    DefineOccurrences defineEvent(String eventName);

    void undefineEvent(String eventName);

    void onDefineEventError(Throwable throwable);
}
