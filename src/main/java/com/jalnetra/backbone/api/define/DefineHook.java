/*
 * Declares a chainable registry of event hooks: every method takes a closure and returns a
 * DefineHook, so registrations can follow one another in one expression. Click, long press, item
 * click and menu hooks take an Activity class and a resource id, and the generic A ties the
 * closure's type to that class. The onEnter overloads name a method by class, method name and one
 * Class per parameter, for zero to five parameters, with a matching OnEnterClosure0 to
 * OnEnterClosure5. The onExceptionIn overloads put the exception Class after the parameter
 * classes, but their closures list E before the parameter types.
 */
package com.jalnetra.backbone.api.define;

import android.app.Activity;
import android.support.annotation.Keep;

import com.jalnetra.backbone.api.closures.OnActivityClosure;
import com.jalnetra.backbone.api.closures.OnAppClosure;
import com.jalnetra.backbone.api.closures.OnApplicationClosure;
import com.jalnetra.backbone.api.closures.OnClickClosure;
import com.jalnetra.backbone.api.closures.OnCrashClosure;
import com.jalnetra.backbone.api.closures.OnEnterClosure0;
import com.jalnetra.backbone.api.closures.OnEnterClosure1;
import com.jalnetra.backbone.api.closures.OnEnterClosure2;
import com.jalnetra.backbone.api.closures.OnEnterClosure3;
import com.jalnetra.backbone.api.closures.OnEnterClosure4;
import com.jalnetra.backbone.api.closures.OnEnterClosure5;
import com.jalnetra.backbone.api.closures.OnExceptionClosure0;
import com.jalnetra.backbone.api.closures.OnExceptionClosure1;
import com.jalnetra.backbone.api.closures.OnExceptionClosure2;
import com.jalnetra.backbone.api.closures.OnExceptionClosure3;
import com.jalnetra.backbone.api.closures.OnExceptionClosure4;
import com.jalnetra.backbone.api.closures.OnExceptionClosure5;
import com.jalnetra.backbone.api.closures.OnInAppProductClosure;
import com.jalnetra.backbone.api.closures.OnInputClosure;
import com.jalnetra.backbone.api.closures.OnItemClickClosure;
import com.jalnetra.backbone.api.closures.OnLaunchClosure;
import com.jalnetra.backbone.api.closures.OnMarketClosure;
import com.jalnetra.backbone.api.closures.OnMarketImpressionClosure;
import com.jalnetra.backbone.api.closures.OnMenuItemSelectedClosure;
import com.jalnetra.backbone.api.closures.OnNotificationActionClosure;
import com.jalnetra.backbone.api.closures.OnNotificationClosure;
import com.jalnetra.backbone.api.closures.OnOptInClosure;
import com.jalnetra.backbone.api.closures.OnTouchClosure;
import com.jalnetra.backbone.api.closures.OnVoidClosure;
import com.jalnetra.backbone.api.closures.OnWindowClosure;

/**
 * Keep stops code shrinking from removing or renaming this interface, so callers outside the
 * shrunk code can still reach it.
 */
@Keep
public interface DefineHook {

    /**
     * Takes only a crash closure, with no activity class or resource id to narrow it.
     */
    DefineHook onCrash(OnCrashClosure closure);
    /**
     * Like onCrash, takes a single closure and no filter arguments.
     */
    DefineHook onLaunch(OnLaunchClosure closureType);

    <A extends Activity> DefineHook onClick(Class<A> activityClass,int resourceId, OnClickClosure<A> closure);
    <A extends Activity> DefineHook onItemLongPress(Class<A> activityClass, int resourceId, OnItemClickClosure<A> onItemLongClickClosure);
    <A extends Activity> DefineHook onMenuItemSelected(Class<A> activityClass,int resourceId, OnMenuItemSelectedClosure<A> closure);
    <A extends Activity> DefineHook onItemClick(Class<A> activityClass, int resourceId, OnItemClickClosure<A> onItemClickClosure);
    <A extends Activity> DefineHook onLongPress(Class<A> activityClass, int resourceId, OnClickClosure<A> closure);
    /**
     * Touch and input hooks take no activity class or resource id, so nothing here narrows which
     * events reach the closure.
     */
    DefineHook onTouch(OnTouchClosure touchClosure);
    DefineHook onInput(OnInputClosure closureType);

    /**
     * Shown and action hooks use different closure types, so one closure cannot be registered for
     * both.
     */
    DefineHook onNotificationShown(OnNotificationClosure closure);
    DefineHook onNotificationAction(OnNotificationActionClosure closure);

    /**
     * Click and impression use separate closure types, OnMarketClosure and
     * OnMarketImpressionClosure.
     */
    DefineHook onMarketClick(OnMarketClosure closure);
    DefineHook onMarketImpression(OnMarketImpressionClosure closure);

    /**
     * Install reuses OnMarketClosure, the same type as onMarketClick, so one closure can serve
     * both; update takes the distinct OnVoidClosure.
     */
    DefineHook onInstall(OnMarketClosure closure);
    DefineHook onUpdate(OnVoidClosure closure);

    /**
     * Shares OnAppClosure with onOtherAppInstall and onOtherAppUninstall, so one closure instance
     * can be passed to all three.
     */
    DefineHook onOtherAppImpression(OnAppClosure closure);

    /**
     * Impression and purchase share OnInAppProductClosure, so one closure can be registered for
     * both.
     */
    DefineHook onInAppProductImpression(OnInAppProductClosure closure);
    DefineHook onInAppProductPurchase(OnInAppProductClosure closure);

    DefineHook onOtherAppInstall(OnAppClosure closure);
    DefineHook onOtherAppUninstall(OnAppClosure closure);

    /**
     * Shown and hidden share OnWindowClosure, so one instance may be passed to both.
     */
    DefineHook onWindowShown(OnWindowClosure closure);
    DefineHook onWindowHidden(OnWindowClosure closure);

    /**
     * Application creation has its own closure type, while the three activity hooks below share
     * OnActivityClosure.
     */
    DefineHook onApplicationCreate(OnApplicationClosure closure);
    DefineHook onActivityCreate(OnActivityClosure closure);
    DefineHook onActivityStart(OnActivityClosure closure);
    DefineHook onActivityStop(OnActivityClosure closure);

    DefineHook onOptInChange(OnOptInClosure closureType);

    <C> DefineHook onEnter(
            Class<C> clazz,
            String methodName,
            OnEnterClosure0<C> closIur);

    <C,T0> DefineHook onEnter(
            Class<C> clazz,
            String methodName,
            Class<T0> paramClass0,
            OnEnterClosure1<C,T0> closIur);

    <C,T0,T1> DefineHook onEnter(
            Class<C> clazz,
            String methodName,
            Class<T0> paramClass0,
            Class<T1> paramClass1,
            OnEnterClosure2<C,T0,T1> closIur);

    <C,T0,T1,T2> DefineHook onEnter(
            Class<C> clazz,
            String methodName,
            Class<T0> paramClass0,
            Class<T1> paramClass1,
            Class<T2> paramClass2,
            OnEnterClosure3<C,T0,T1,T2> closIur);

    <C,T0,T1,T2,T3> DefineHook onEnter(
            Class<C> clazz,
            String methodName,
            Class<T0> paramClass0,
            Class<T1> paramClass1,
            Class<T2> paramClass2,
            Class<T3> paramClass3,
            OnEnterClosure4<C,T0,T1,T2,T3> closIur);

    <C,T0,T1,T2,T3,T4> DefineHook onEnter(
            Class<C> clazz,
            String methodName,
            Class<T0> paramClass0,
            Class<T1> paramClass1,
            Class<T2> paramClass2,
            Class<T3> paramClass3,
            Class<T4> paramClass4,
            OnEnterClosure5<C,T0,T1,T2,T3,T4> closIur);

    <C,E extends Throwable> DefineHook onExceptionIn(
            Class<C> clazz,
            String methodName,
            Class<E> exceptionClass,
            OnExceptionClosure0<C,E> closIur);

    <C,T0,E extends Throwable> DefineHook onExceptionIn(
            Class<C> clazz,
            String methodName,
            Class<T0> paramClass0,
            Class<E> exceptionClass,
            OnExceptionClosure1<C,E,T0> closIur);

    <C,T0,T1,E extends Throwable> DefineHook onExceptionIn(
            Class<C> clazz,
            String methodName,
            Class<T0> paramClass0,
            Class<T1> paramClass1,
            Class<E> exceptionClass,
            OnExceptionClosure2<C,E,T0,T1> closIur);

    <C,T0,T1,T2,E extends Throwable> DefineHook onExceptionIn(
            Class<C> clazz,
            String methodName,
            Class<T0> paramClass0,
            Class<T1> paramClass1,
            Class<T2> paramClass2,
            Class<E> exceptionClass,
            OnExceptionClosure3<C,E,T0,T1,T2> closIur);

    <C,T0,T1,T2,T3,E extends Throwable> DefineHook onExceptionIn(
            Class<C> clazz,
            String methodName,
            Class<T0> paramClass0,
            Class<T1> paramClass1,
            Class<T2> paramClass2,
            Class<T3> paramClass3,
            Class<E> exceptionClass,
            OnExceptionClosure4<C,E,T0,T1,T2,T3> closIur);

    <C,T0,T1,T2,T3,T4,E extends Throwable> DefineHook onExceptionIn(
            Class<C> clazz,
            String methodName,
            Class<T0> paramClass0,
            Class<T1> paramClass1,
            Class<T2> paramClass2,
            Class<T3> paramClass3,
            Class<T4> paramClass4,
            Class<E> exceptionClass,
            OnExceptionClosure5<C,E,T0,T1,T2,T3,T4> closIur);
}
