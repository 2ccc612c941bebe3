/*
 * Static entry points that forward each call to the Runtime stored in RuntimeHolder. Nothing can
 * run before RuntimeHolder.set has been called, because get would return null and every method
 * here would throw NullPointerException.
 */
package com.jalnetra.backbone.api.runtime;

import android.support.annotation.Keep;

@Keep
public class RuntimeApi {

    public static Object invokeMethod(Object thisObject, Object[] contextVarsArgs, long containerClassHash, long methodHash) {
        return RuntimeHolder.get().invokeMethod(thisObject, contextVarsArgs, containerClassHash, methodHash);
    }

    public static Object accessField(Object thisObject, long containerClassHash, long fieldHash) {
        return RuntimeHolder.get().accessField(thisObject, containerClassHash, fieldHash);
    }

    public static boolean isInstanceOf(Object object, long hash) {
        return RuntimeHolder.get().isInstanceOf(object, hash);
    }

    public static Class<?> getClass(long hash) {
        return RuntimeHolder.get().getClass(hash);
    }

    /**
     * onDefineEventError is not declared in Runtime itself, so it comes from DefineAnalytics.
     */
    public static void onDefineEventError(Throwable throwable) {
        RuntimeHolder.get().onDefineEventError(throwable);
    }

}
