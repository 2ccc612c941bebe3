/*
 * Describes the services a host runtime offers on top of DefineAnalytics: facts about the app, its
 * process and thread, the device and its views, plus lookup of classes, fields and methods by long
 * hash. RuntimeHolder keeps the one instance that RuntimeApi forwards to.
 */
package com.jalnetra.backbone.api.runtime;

import android.util.Pair;
import android.view.View;

import com.jalnetra.backbone.api.define.DefineAnalytics;
import com.jalnetra.backbone.api.objects.EventData;

public interface Runtime extends DefineAnalytics {

    boolean isWatchDevice();

    String getAppId();

    String getAppName();

    int getAppVersionCode();

    String getAppVersionName();

    String getProcessName();

    boolean isMainProcess();

    boolean isMainThread();

    long getInstallTime();

    long getLastUpdateTime();

    long getTimeSinceInstall();

    String getBuildVariantName();

    long getDeviceTotalMemory();

    String getViewText(Object view);

    String getDeviceFeatureText();

    String getDisplayMetricsText();

    String getViewIdText(View view);

    EventData event();

    /**
     * Resolves a class from its hash. The hash-based members below are the ones RuntimeApi exposes
     * statically.
     */
    Class<?> getClass(long hash);

    <T> T getThis(Class<T> clazz);

    String identifier(Object object);

    String anonymous(CharSequence string);

    boolean isInstanceOf(Object object, long hash);

    Pair<Throwable, StackTraceElement> getExceptionRootLocation(Throwable throwable);

    int getIMEHeight();

    Object accessField(Object thisObject, long containerClassHash, long fieldHash);

    /**
     * contextVarsArgs is passed through unchanged from RuntimeApi.invokeMethod.
     */
    Object invokeMethod(Object thisObject, Object[] contextVarsArgs, long containerClassHash, long methodHash);

}
