package com.jalnetra.backbone.api.define;

import android.support.annotation.Keep;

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

/**
 * The hash-addressed form of DefineHook that the probe build produces: classes and methods are
 * named by their container, class and method hashes.
 */
@Keep
public interface DefineHookRuntime {

    <C> DefineHook onEnter(long containerClassHash, long methodHash, OnEnterClosure0<C> closure);
    <C, T0> DefineHook onEnter(long containerClassHash, long methodHash, OnEnterClosure1<C, T0> closure);
    <C, T0, T1> DefineHook onEnter(long containerClassHash, long methodHash, OnEnterClosure2<C, T0, T1> closure);
    <C, T0, T1, T2> DefineHook onEnter(long containerClassHash, long methodHash, OnEnterClosure3<C, T0, T1, T2> closure);
    <C, T0, T1, T2, T3> DefineHook onEnter(long containerClassHash, long methodHash, OnEnterClosure4<C, T0, T1, T2, T3> closure);
    <C, T0, T1, T2, T3, T4> DefineHook onEnter(long containerClassHash, long methodHash, OnEnterClosure5<C, T0, T1, T2, T3, T4> closure);

    <C, E extends Throwable> DefineHook onExceptionIn(long containerHash, long methodHash, Class<E> exceptionClass, long exceptionClassHash, OnExceptionClosure0<C, E> closure);
    <C, T0, E extends Throwable> DefineHook onExceptionIn(long containerHash, long methodHash, Class<E> exceptionClass, long exceptionClassHash, OnExceptionClosure1<C, E, T0> closure);
    <C, T0, T1, E extends Throwable> DefineHook onExceptionIn(long containerHash, long methodHash, Class<E> exceptionClass, long exceptionClassHash, OnExceptionClosure2<C, E, T0, T1> closure);
    <C, T0, T1, T2, E extends Throwable> DefineHook onExceptionIn(long containerHash, long methodHash, Class<E> exceptionClass, long exceptionClassHash, OnExceptionClosure3<C, E, T0, T1, T2> closure);
    <C, T0, T1, T2, T3, E extends Throwable> DefineHook onExceptionIn(long containerHash, long methodHash, Class<E> exceptionClass, long exceptionClassHash, OnExceptionClosure4<C, E, T0, T1, T2, T3> closure);
    <C, T0, T1, T2, T3, T4, E extends Throwable> DefineHook onExceptionIn(long containerHash, long methodHash, Class<E> exceptionClass, long exceptionClassHash, OnExceptionClosure5<C, E, T0, T1, T2, T3, T4> closure);
}
