/*
 * Supplies a value lazily through a getter that may throw any Throwable, the form EventData's
 * getter overloads accept.
 */
package com.jalnetra.backbone.api.objects;

import android.support.annotation.Keep;

@FunctionalInterface
@Keep
public interface CatchExceptions<T> {
    T getValue() throws Throwable;
}
