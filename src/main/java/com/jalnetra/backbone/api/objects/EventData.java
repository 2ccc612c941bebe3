/*
 * Builds event data fluently: every setter returns EventData for chaining, and the value and
 * parameter setters come in pairs that take either a plain object or a CatchExceptions getter.
 */
package com.jalnetra.backbone.api.objects;

import android.support.annotation.Keep;

@Keep
public interface EventData {
    EventData setIsUserActive(boolean isUserActive);
    EventData setUIScene(Object uiScene);
    EventData setCrash(Throwable thr, boolean forceFatal);

    EventData setValue(Object value);
    EventData setValue(CatchExceptions<?> getter);
    EventData setValueAnonymous(Object value);
    EventData setValueAnonymous(CatchExceptions<?> getter);
    EventData setOutcome(boolean valid);
    /**
     * Outcome has two overloads: a boolean, or an amount as a long together with a currency code
     * as a CharSequence.
     */
    EventData setOutcome(long currencyAmount,CharSequence currencyCode);

    EventData setParameter(String key,Object value);
    EventData setParameter(String key,CatchExceptions<?> getter);
    EventData setParameterAnonymous(String key,Object value);
    EventData setParameterAnonymous(String key,CatchExceptions<?> getter);

    EventData setIsScreenView(boolean isPage);

    EventData setIsProperty(boolean anonymous,boolean cleanup);
    EventData setIsInstall(boolean isInstall);

}
