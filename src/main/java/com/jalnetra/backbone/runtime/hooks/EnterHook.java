/*
 * Defines method-entry hooks. The numeric overloads record which container class and method hash
 * to watch, then wrap the typed closure. When the wrapper runs, it resolves the receiver from
 * element 0 of the argument array, casts elements 1 to n to the closure's types, and evaluates the
 * closure through RuntimeApiImpl.withThisGetValue with that receiver. Overloads that take a Class
 * and method name only return addNextHook(). They record no hashes and set no closure. Like the
 * other hooks, every call overwrites the single inherited closure field.
 */
package com.jalnetra.backbone.runtime.hooks;

import com.jalnetra.backbone.api.closures.OnEnterClosure0;
import com.jalnetra.backbone.api.closures.OnEnterClosure1;
import com.jalnetra.backbone.api.closures.OnEnterClosure2;
import com.jalnetra.backbone.api.closures.OnEnterClosure3;
import com.jalnetra.backbone.api.closures.OnEnterClosure4;
import com.jalnetra.backbone.api.closures.OnEnterClosure5;
import com.jalnetra.backbone.api.define.DefineHook;
import com.jalnetra.backbone.api.objects.EventData;
import com.jalnetra.backbone.runtime.integrations.CodeController;
import com.jalnetra.backbone.runtime.integrations.RuntimeApiImpl;

public abstract class EnterHook extends ExceptionHook {

    /**
     * -1 is the "no enter hook" sentinel that isOnEnterHook tests. A method whose hash is actually
     * -1 would therefore read as unset.
     */
    private long onEnterMethodHash = -1;
    /**
     * This is only meaningful after a numeric onEnter has set onEnterMethodHash.
     */
    private long onEnterContainerHash;

    public boolean isOnEnterHook() {
        return onEnterMethodHash != -1;
    }

    public long getOnEnterMethodHash() {
        return onEnterMethodHash;
    }

    public long getOnEnterContainerHash() {
        return onEnterContainerHash;
    }

    /**
     * The hashes are stored even when closure is null, so isOnEnterHook becomes true with no
     * closure to run.
     */
    public <C> DefineHook onEnter(final long containerClassHash, final long methodHash, final OnEnterClosure0<C> closure) {
        this.onEnterContainerHash = containerClassHash;
        this.onEnterMethodHash = methodHash;
        this.closure = closure == null ? null : new HookClosure() {
            @Override
            public EventData getValue(final Object[] contextVarsArgs) throws Exception {
                // Element 0 is the raw receiver. CodeController.getThis maps it using the
                // container hash before the unchecked cast to C, so a mismatch shows up only where
                // thisObject is used.
                final C thisObject = (C) CodeController.getThis(contextVarsArgs[0], containerClassHash);
                // The closure runs inside withThisGetValue with the resolved receiver, and the
                // result or exception passes straight back to the caller of getValue.
                return RuntimeApiImpl.get().withThisGetValue(thisObject, new ReflectionApiImpl.WithThisGetValue() {
                    public EventData getValue() throws Exception {
                        return closure.getValue(thisObject);
                    }
                });
            }
        };
        return addNextHook();
    }

    /**
     * The array needs at least two elements. For [receiver, x], the wrapper calls
     * closure.getValue(this, x) with x cast to T0.
     */
    public <C, T0> DefineHook onEnter(final long containerClassHash, final long methodHash, final OnEnterClosure1<C, T0> closure) {
        this.onEnterContainerHash = containerClassHash;
        this.onEnterMethodHash = methodHash;
        this.closure = closure == null ? null : new HookClosure() {
            @Override
            public EventData getValue(final Object[] contextVarsArgs) throws Exception {
                final C thisObject = (C) CodeController.getThis(contextVarsArgs[0], containerClassHash);
                return RuntimeApiImpl.get().withThisGetValue(thisObject, new ReflectionApiImpl.WithThisGetValue() {
                    public EventData getValue() throws Exception {
                        return closure.getValue(thisObject, (T0) contextVarsArgs[1]);
                    }
                });
            }
        };
        return addNextHook();
    }

    /**
     * For example, with [receiver, a, b], a is cast to T0 and b to T1, giving
     * closure.getValue(this, a, b). An array of length 2 throws ArrayIndexOutOfBoundsException.
     */
    public <C, T0, T1> DefineHook onEnter(final long containerClassHash, final long methodHash, final OnEnterClosure2<C, T0, T1> closure) {
        this.onEnterContainerHash = containerClassHash;
        this.onEnterMethodHash = methodHash;
        this.closure = closure == null ? null : new HookClosure() {
            @Override
            public EventData getValue(final Object[] contextVarsArgs) throws Exception {
                final C thisObject = (C) CodeController.getThis(contextVarsArgs[0], containerClassHash);
                return RuntimeApiImpl.get().withThisGetValue(thisObject, new ReflectionApiImpl.WithThisGetValue() {
                    public EventData getValue() throws Exception {
                        return closure.getValue(thisObject, (T0) contextVarsArgs[1], (T1) contextVarsArgs[2]);
                    }
                });
            }
        };
        return addNextHook();
    }

    /**
     * The arity grows by one per overload. This one reads indices 0 to 3, and the generic casts
     * are unchecked, so a wrong type fails only where the closure uses the value.
     */
    public <C, T0, T1, T2> DefineHook onEnter(final long containerClassHash, final long methodHash, final OnEnterClosure3<C, T0, T1, T2> closure) {
        this.onEnterContainerHash = containerClassHash;
        this.onEnterMethodHash = methodHash;
        this.closure = closure == null ? null : new HookClosure() {
            @Override
            public EventData getValue(final Object[] contextVarsArgs) throws Exception {
                final C thisObject = (C) CodeController.getThis(contextVarsArgs[0], containerClassHash);
                return RuntimeApiImpl.get().withThisGetValue(thisObject, new ReflectionApiImpl.WithThisGetValue() {
                    public EventData getValue() throws Exception {
                        return closure.getValue(thisObject, (T0) contextVarsArgs[1], (T1) contextVarsArgs[2], (T2) contextVarsArgs[3]);
                    }
                });
            }
        };
        return addNextHook();
    }

    /**
     * This overload reads indices 0 to 4, so the argument array must hold the receiver plus four
     * arguments.
     */
    public <C, T0, T1, T2, T3> DefineHook onEnter(final long containerClassHash, final long methodHash, final OnEnterClosure4<C, T0, T1, T2, T3> closure) {
        this.onEnterContainerHash = containerClassHash;
        this.onEnterMethodHash = methodHash;
        this.closure = closure == null ? null : new HookClosure() {
            @Override
            public EventData getValue(final Object[] contextVarsArgs) throws Exception {
                final C thisObject = (C) CodeController.getThis(contextVarsArgs[0], containerClassHash);
                return RuntimeApiImpl.get().withThisGetValue(thisObject, new ReflectionApiImpl.WithThisGetValue() {
                    public EventData getValue() throws Exception {
                        return closure.getValue(thisObject, (T0) contextVarsArgs[1], (T1) contextVarsArgs[2], (T2) contextVarsArgs[3], (T3) contextVarsArgs[4]);
                    }
                });
            }
        };
        return addNextHook();
    }

    /**
     * This is the largest arity. It reads indices 0 to 5, which means a receiver plus five
     * arguments.
     */
    public <C, T0, T1, T2, T3, T4> DefineHook onEnter(final long containerClassHash, final long methodHash, final OnEnterClosure5<C, T0, T1, T2, T3, T4> closure) {
        this.onEnterContainerHash = containerClassHash;
        this.onEnterMethodHash = methodHash;
        this.closure = closure == null ? null : new HookClosure() {
            @Override
            public EventData getValue(final Object[] contextVarsArgs) throws Exception {
                final C thisObject = (C) CodeController.getThis(contextVarsArgs[0], containerClassHash);
                return RuntimeApiImpl.get().withThisGetValue(thisObject, new ReflectionApiImpl.WithThisGetValue() {
                    public EventData getValue() throws Exception {
                        return closure.getValue(thisObject, (T0) contextVarsArgs[1], (T1) contextVarsArgs[2], (T2) contextVarsArgs[3], (T3) contextVarsArgs[4], (T4) contextVarsArgs[5]);
                    }
                });
            }
        };
        return addNextHook();
    }

    /**
     * The class and name overloads ignore every parameter, including the closure. After such a
     * call isOnEnterHook still reports whatever an earlier numeric call set, and the closure field
     * keeps its earlier value.
     */
    @Override
    public <C> DefineHook onEnter(Class<C> containerClass, String methodName, OnEnterClosure0<C> closure) {
        return addNextHook();
    }

    @Override
    public <C, T0> DefineHook onEnter(Class<C> containerClass, String methodName, Class<T0> T0Class, OnEnterClosure1<C, T0> closure) {
        return addNextHook();
    }

    @Override
    public <C, T0, T1> DefineHook onEnter(Class<C> containerClass, String methodName, Class<T0> T0Class, Class<T1> T1Class, OnEnterClosure2<C, T0, T1> closure) {
        return addNextHook();
    }

    @Override
    public <C, T0, T1, T2> DefineHook onEnter(Class<C> containerClass, String methodName, Class<T0> T0Class, Class<T1> T1Class, Class<T2> T2Class, OnEnterClosure3<C, T0, T1, T2> closure) {
        return addNextHook();
    }

    @Override
    public <C, T0, T1, T2, T3> DefineHook onEnter(Class<C> containerClass, String methodName, Class<T0> T0Class, Class<T1> T1Class, Class<T2> T2Class, Class<T3> T3Class, OnEnterClosure4<C, T0, T1, T2, T3> closure) {
        return addNextHook();
    }

    /**
     * This matches the other class and name overloads: it has no effect on state and only chains
     * to the next hook.
     */
    @Override
    public <C, T0, T1, T2, T3, T4> DefineHook onEnter(Class<C> containerClass, String methodName, Class<T0> T0Class, Class<T1> T1Class, Class<T2> T2Class, Class<T3> T3Class, Class<T4> T4Class, OnEnterClosure5<C, T0, T1, T2, T3, T4> closure) {
        return addNextHook();
    }
}
