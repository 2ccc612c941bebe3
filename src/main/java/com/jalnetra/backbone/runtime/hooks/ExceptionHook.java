/*
 * Holds the on-exception part of a hook's configuration. Each hash-based onExceptionIn overload
 * records the exception class and its hash with the container and method hashes, stores the typed
 * user closure behind one HookClosure and returns addNextHook(). The stored wrapper expects the
 * raw receiver at index 0, the thrown exception at index 1 and the method's arguments from index 2
 * on. It resolves the receiver through CodeController.getThis and runs the user closure inside
 * RuntimeApiImpl.get().withThisGetValue, so Runtime.getThis calls made by the closure see that
 * receiver. Each configuring call overwrites every field, so only the last configuration stays.
 */
package com.jalnetra.backbone.runtime.hooks;

import com.jalnetra.backbone.api.closures.OnExceptionClosure0;
import com.jalnetra.backbone.api.closures.OnExceptionClosure1;
import com.jalnetra.backbone.api.closures.OnExceptionClosure2;
import com.jalnetra.backbone.api.closures.OnExceptionClosure3;
import com.jalnetra.backbone.api.closures.OnExceptionClosure4;
import com.jalnetra.backbone.api.closures.OnExceptionClosure5;
import com.jalnetra.backbone.api.define.DefineHook;
import com.jalnetra.backbone.api.objects.EventData;
import com.jalnetra.backbone.runtime.integrations.CodeController;
import com.jalnetra.backbone.runtime.integrations.RuntimeApiImpl;

/**
 * Class used to contain probe configuration for a probed method
 */
public abstract class ExceptionHook extends AbstractHook {
    /**
     * Set to true by every hash-based onExceptionIn overload and never reset in this class; it
     * stays true even when the closure passed in was null.
     */
    private boolean isOnExceptionHook;
    private long onExceptionContainerHash;
    /**
     * Starts at -1, so getOnExceptionMethodHash returns -1 until a hash-based onExceptionIn
     * overload has stored a real value.
     */
    private long onExceptionMethodHash = -1;
    /**
     * Kept together with exceptionClassHash; both are replaced on every configuring call.
     */
    private Class<? extends Throwable> exceptionClass;
    private long exceptionClassHash;

    public Class<? extends Throwable> getExceptionClass() {
        return exceptionClass;
    }

    public long getExceptionClassHash() {
        return exceptionClassHash;
    }

    public boolean isOnExceptionHook() {
        return isOnExceptionHook;
    }

    public long getOnExceptionContainerHash() {
        return onExceptionContainerHash;
    }

    public long getOnExceptionMethodHash() {
        return onExceptionMethodHash;
    }

    /**
     * Zero-argument variant: the wrapper reads closureArgs[0] as the raw receiver and
     * closureArgs[1] as the exception, so the array must hold at least two entries.
     */
    @Override
    public <C, E extends Throwable> DefineHook onExceptionIn(final long containerHash, long onExceptionMethodHash, Class<E> exceptionClass, long exceptionClassHash, final OnExceptionClosure0<C, E> closure) {
        isOnExceptionHook = true;
        this.exceptionClass = exceptionClass;
        this.exceptionClassHash = exceptionClassHash;
        this.onExceptionContainerHash = containerHash;
        this.onExceptionMethodHash = onExceptionMethodHash;
        // A null closure leaves the inherited closure field null while the flag and hashes set
        // above are still recorded.
        this.closure = closure == null ? null : new HookClosure() {
            public EventData getValue(final Object[] closureArgs) throws Exception {
                // The receiver is resolved with the same container hash stored in
                // onExceptionContainerHash, so the closure's first argument and Runtime.getThis
                // report the same object.
                final Object thisValue = CodeController.getThis(closureArgs[0], containerHash);
                // withThisGetValue saves the current 'this', installs thisValue while the closure
                // runs and restores the saved value in a finally block, so a throwing or nested
                // closure leaves it as it was.
                return RuntimeApiImpl.get().withThisGetValue(thisValue, new ReflectionApiImpl.WithThisGetValue() {
                    public EventData getValue() throws Exception {
                        // C is an unbounded type parameter and erases to Object, so this cast
                        // checks nothing; a receiver of the wrong type fails only where the
                        // closure uses it.
                        return closure.getValue((C) thisValue, (E) closureArgs[1]);
                    }
                });
            }
        };
        return addNextHook();
    }

    @Override
    public <C, T0, E extends Throwable> DefineHook onExceptionIn(final long containerHash, long onExceptionMethodHash, Class<E> exceptionClass, long exceptionClassHash, final OnExceptionClosure1<C, E, T0> closure) {
        isOnExceptionHook = true;
        this.exceptionClass = exceptionClass;
        this.exceptionClassHash = exceptionClassHash;
        this.onExceptionContainerHash = containerHash;
        this.onExceptionMethodHash = onExceptionMethodHash;
        this.closure = closure == null ? null : new HookClosure() {
            public EventData getValue(final Object[] closureArgs) throws Exception {
                final Object thisValue = CodeController.getThis(closureArgs[0], containerHash);
                return RuntimeApiImpl.get().withThisGetValue(thisValue, new ReflectionApiImpl.WithThisGetValue() {
                    public EventData getValue() throws Exception {
                        // The user closure takes the exception last while the array carries it at
                        // index 1; for example {recv, ex, a0} becomes getValue(this, a0, ex).
                        return closure.getValue((C) thisValue, (T0) closureArgs[2], (E) closureArgs[1]);
                    }
                });
            }
        };
        return addNextHook();
    }

    @Override
    public <C, T0, T1, E extends Throwable> DefineHook onExceptionIn(final long containerHash, long onExceptionMethodHash, Class<E> exceptionClass, long exceptionClassHash, final OnExceptionClosure2<C, E, T0, T1> closure) {
        isOnExceptionHook = true;
        this.exceptionClass = exceptionClass;
        this.exceptionClassHash = exceptionClassHash;
        this.onExceptionContainerHash = containerHash;
        this.onExceptionMethodHash = onExceptionMethodHash;
        this.closure = closure == null ? null : new HookClosure() {
            public EventData getValue(final Object[] closureArgs) throws Exception {
                final Object thisValue = CodeController.getThis(closureArgs[0], containerHash);
                return RuntimeApiImpl.get().withThisGetValue(thisValue, new ReflectionApiImpl.WithThisGetValue() {
                    public EventData getValue() throws Exception {
                        // For two arguments {recv, ex, a0, a1} becomes getValue(this, a0, a1, ex);
                        // an array shorter than four entries throws ArrayIndexOutOfBoundsException
                        // from this wrapper.
                        return closure.getValue((C) thisValue, (T0) closureArgs[2], (T1) closureArgs[3], (E) closureArgs[1]);
                    }
                });
            }
        };
        return addNextHook();
    }

    @Override
    public <C, T0, T1, T2, E extends Throwable> DefineHook onExceptionIn(final long containerHash, long onExceptionMethodHash, Class<E> exceptionClass, long exceptionClassHash, final OnExceptionClosure3<C, E, T0, T1, T2> closure) {
        isOnExceptionHook = true;
        this.exceptionClass = exceptionClass;
        this.exceptionClassHash = exceptionClassHash;
        this.onExceptionContainerHash = containerHash;
        this.onExceptionMethodHash = onExceptionMethodHash;
        this.closure = closure == null ? null : new HookClosure() {
            public EventData getValue(final Object[] closureArgs) throws Exception {
                final Object thisValue = CodeController.getThis(closureArgs[0], containerHash);
                return RuntimeApiImpl.get().withThisGetValue(thisValue, new ReflectionApiImpl.WithThisGetValue() {
                    public EventData getValue() throws Exception {
                        // Same layout with three arguments: closureArgs[2] to closureArgs[4] map
                        // to T0 to T2, and the exception from index 1 goes last.
                        return closure.getValue((C) thisValue, (T0) closureArgs[2], (T1) closureArgs[3], (T2) closureArgs[4], (E) closureArgs[1]);
                    }
                });
            }
        };
        return addNextHook();
    }

    @Override
    public <C, T0, T1, T2, T3, E extends Throwable> DefineHook onExceptionIn(final long containerHash, long onExceptionMethodHash, Class<E> exceptionClass, long exceptionClassHash, final OnExceptionClosure4<C, E, T0, T1, T2, T3> closure) {
        isOnExceptionHook = true;
        this.exceptionClass = exceptionClass;
        this.exceptionClassHash = exceptionClassHash;
        this.onExceptionContainerHash = containerHash;
        this.onExceptionMethodHash = onExceptionMethodHash;
        this.closure = closure == null ? null : new HookClosure() {
            public EventData getValue(final Object[] closureArgs) throws Exception {
                final Object thisValue = CodeController.getThis(closureArgs[0], containerHash);
                return RuntimeApiImpl.get().withThisGetValue(thisValue, new ReflectionApiImpl.WithThisGetValue() {
                    public EventData getValue() throws Exception {
                        // Four arguments occupy indexes 2 to 5, so the array needs at least six
                        // entries.
                        return closure.getValue((C) thisValue, (T0) closureArgs[2], (T1) closureArgs[3], (T2) closureArgs[4], (T3) closureArgs[5], (E) closureArgs[1]);
                    }
                });
            }
        };
        return addNextHook();
    }

    @Override
    public <C, T0, T1, T2, T3, T4, E extends Throwable> DefineHook onExceptionIn(final long containerHash, long onExceptionMethodHash, Class<E> exceptionClass, long exceptionClassHash, final OnExceptionClosure5<C, E, T0, T1, T2, T3, T4> closure) {
        isOnExceptionHook = true;
        this.exceptionClass = exceptionClass;
        this.exceptionClassHash = exceptionClassHash;
        this.onExceptionContainerHash = containerHash;
        this.onExceptionMethodHash = onExceptionMethodHash;
        this.closure = closure == null ? null : new HookClosure() {
            public EventData getValue(final Object[] closureArgs) throws Exception {
                final Object thisValue = CodeController.getThis(closureArgs[0], containerHash);
                return RuntimeApiImpl.get().withThisGetValue(thisValue, new ReflectionApiImpl.WithThisGetValue() {
                    public EventData getValue() throws Exception {
                        // The five-argument variant needs at least seven entries: receiver,
                        // exception, then T0 to T4 at indexes 2 to 6.
                        return closure.getValue((C) thisValue, (T0) closureArgs[2], (T1) closureArgs[3], (T2) closureArgs[4], (T3) closureArgs[5], (T4) closureArgs[6], (E) closureArgs[1]);
                    }
                });
            }
        };
        return addNextHook();
    }

    @Override
    public <C, E extends Throwable> DefineHook onExceptionIn(Class<C> containerClass, String methodName, Class<E> exceptionClass, OnExceptionClosure0<C, E> closure) {
        return addNextHook();
    }

    @Override
    public <C, T0, E extends Throwable> DefineHook onExceptionIn(Class<C> containerClass, String methodName, Class<T0> t0Class, Class<E> exceptionClass, OnExceptionClosure1<C, E, T0> closure) {
        return addNextHook();
    }

    @Override
    public <C, T0, T1, E extends Throwable> DefineHook onExceptionIn(Class<C> containerClass, String methodName, Class<T0> t0Class, Class<T1> t1Class, Class<E> exceptionClass, OnExceptionClosure2<C, E, T0, T1> closure) {
        return addNextHook();
    }

    @Override
    public <C, T0, T1, T2, E extends Throwable> DefineHook onExceptionIn(Class<C> containerClass, String methodName, Class<T0> t0Class, Class<T1> t1Class, Class<T2> t2Class, Class<E> exceptionClass, OnExceptionClosure3<C, E, T0, T1, T2> closure) {
        return addNextHook();
    }

    @Override
    public <C, T0, T1, T2, T3, E extends Throwable> DefineHook onExceptionIn(Class<C> containerClass, String methodName, Class<T0> t0Class, Class<T1> t1Class, Class<T2> t2Class, Class<T3> t3Class, Class<E> exceptionClass, OnExceptionClosure4<C, E, T0, T1, T2, T3> closure) {
        return addNextHook();
    }

    @Override
    public <C, T0, T1, T2, T3, T4, E extends Throwable> DefineHook onExceptionIn(Class<C> containerClass, String methodName, Class<T0> t0Class, Class<T1> t1Class, Class<T2> t2Class, Class<T3> t3Class, Class<T4> t4Class, Class<E> exceptionClass, OnExceptionClosure5<C, E, T0, T1, T2, T3, T4> closure) {
        return addNextHook();
    }

}
