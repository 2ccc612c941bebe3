package com.jalnetra.backbone.runtime.hooks;

import com.jalnetra.backbone.api.objects.EventData;
import com.jalnetra.backbone.runtime.integrations.CodeController;
import com.jalnetra.backbone.runtime.probes.DefineAnalyticsApiImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Implementation of {@link com.jalnetra.backbone.api.runtime.Runtime}
 * which permits the running code to access app specific code through reflection
 */
@SuppressWarnings("unused")
public abstract class ReflectionApiImpl extends DefineAnalyticsApiImpl implements com.jalnetra.backbone.api.runtime.Runtime {
    /*
     * The current 'this' while a closure value is being computed
     */
    private Object currentThis;

    /**
     * Installs thisValue only while value runs. The finally puts back the outer value, null
     * outside any call, even if the closure throws. This one field is shared by all callers.
     */
    public EventData withThisGetValue(Object thisValue, WithThisGetValue value) throws Exception {
        Object outerThis = this.currentThis;
        try {
            this.currentThis = thisValue;
            return value.getValue();
        } finally {
            currentThis = outerThis;
        }
    }

    /**
     * Returns the 'this' object for the callsite location
     *
     * @param clazz - Class of the object
     * @param <T>   - type of the object
     * @return 'this' object
     */
    @Override
    public <T> T getThis(Class<T> clazz) {
        // Outside withThisGetValue, currentThis is null, so the lookup runs against null.
        return CodeController.getThis(currentThis, clazz);
    }

    /**
     * Provides access to a method using reflection
     *
     * @param thisObj             this value for the method call
     * @param args                arguments for the method call
     * @param typeIdentifierHash  hash of the class on which this method is defined
     * @param methodIdentifierHash hash of the method which is to be invoked
     * @return Return value of the method
     * @throws IllegalAccessError if any error occurs
     *                            when trying to invoke this method
     */
    @Override
    public Object invokeMethod(Object thisObj, Object[] args, long typeIdentifierHash, long methodIdentifierHash)
            {
        Object result;
        try {
            Method toInvoke = CodeController.getMethod(typeIdentifierHash, methodIdentifierHash);
            if (toInvoke != null) {
                // Needed to invoke non-public methods.
                toInvoke.setAccessible(true);
                result = toInvoke.invoke(thisObj, args);

            } else {
                // IllegalAccessError is an Error, so the catch below does not intercept it.
                throw new IllegalAccessError("Invocation failed");
            }
        } catch (Exception e) {
            // Any Exception, including one thrown by the invoked method and wrapped by
            // Method.invoke, becomes this same message, and the cause is not attached.
            throw new IllegalAccessError("Invocation failed");
        }
        return result;
    }

    /**
     * Provides access to a field using reflection
     *
     * @param thisObj             this value for access
     * @param typeIdentifierHash  hash of the class on which this field is defined
     * @param fieldIdentifierHash hash of the field which is to be accessed
     * @return Return value of the field
     * @throws IllegalAccessError if any error occurs
     *                            when trying to access this field
     */
    @Override
    public Object accessField(Object thisObj, long typeIdentifierHash, long fieldIdentifierHash)
            {
        Object result = null;
        try {
            Field toAccess = CodeController.getField(typeIdentifierHash, fieldIdentifierHash);
            if (toAccess == null) {
                // Being an Error, this passes through the catch with its message intact.
                throw new IllegalAccessError("Field not found");
            }
            toAccess.setAccessible(true);
            // For a static field, Field.get ignores thisObj.
            result = toAccess.get(thisObj);
        } catch (Exception e) {
            // Only the underlying exception's message is kept, and it may be null.
            throw new IllegalAccessError(e.getMessage());
        }
        return result;
    }

    /**
     * Returns the {@link Class} object for the particular type hash
     */
    @Override
    public Class<?> getClass(long typeHash) {
        return CodeController.getClass(typeHash);
    }

    /**
     * Is the object an instance of the class "typeHash"
     *
     * @param object   object to check
     * @param typeHash hash of the class
     * @return true if the object is an instance of that class
     */
    @Override
    public boolean isInstanceOf(Object object, long typeHash) {
        return CodeController.isInstance(object, typeHash);
    }


    @FunctionalInterface
    public interface WithThisGetValue {
         EventData getValue()throws Exception;
    }
}
