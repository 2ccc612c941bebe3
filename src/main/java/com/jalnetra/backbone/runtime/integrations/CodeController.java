/*
 * Keeps registries of loaded classes keyed by container and class hashes. It tracks which method
 * hashes have onEnter or onThrow hooks enabled, and flips a static annotated toggle field on every
 * loaded class of a container so that code can tell whether any hook in the container is on. A
 * class must pass through onClassInit before getClass, getMethod, getField, isInstance or the
 * hash-based getThis can find it. A class registered after an activation picks up the current
 * toggle state at registration. getThis follows parent-reference fields from an object until it
 * reaches an instance of the wanted class.
 */
package com.jalnetra.backbone.runtime.integrations;

import com.jalnetra.backbone.runtime.FieldMetadata;
import com.jalnetra.backbone.runtime.MethodMetadata;
import com.jalnetra.backbone.runtime.OnEnterToggle;
import com.jalnetra.backbone.runtime.OnThrowToggle;
import com.jalnetra.backbone.runtime.ParentRef;
import com.jalnetra.backbone.runtime.util.RuntimeLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CodeController {

    /**
     * Flat sets of each currently enabled method hash, across all containers; they are public and
     * are never tied to a container here.
     */
    public static Set<Long> activeOnEnterMethodHashes = new HashSet<>();
    public static Set<Long> activeOnThrowMethodHashes = new HashSet<>();

    /**
     * Per-container sets of enabled method hashes. A container key stays present only while its
     * set is non-empty, and the toggle logic relies on that presence.
     */
    private static Map<Long, Set<Long>> activeOnThrowContainerHashToMethodHashes = new HashMap<>();
    private static Map<Long, Set<Long>> activeOnEnterContainerHashToMethodHashes = new HashMap<>();

    // these structures store refs to loaded classes
    private static Map<Long, List<Class>> containerHashToClasses = new HashMap<>();
    /**
     * Holds one class per class hash, so a later registration with the same hash replaces the
     * entry. containerHashToClasses instead keeps appending, because several classes can share a
     * container.
     */
    private static Map<Long, Class> classHashesToClasses = new HashMap<>();
    /**
     * Filled lazily by getMethod and getField, keyed by the member hash alone rather than by
     * class.
     */
    private static Map<Long, Method> methodHashesToMethods = new HashMap<>();
    private static Map<Long, Field> fieldHashesToFields = new HashMap<>();

    /**
     * Registers a loaded class under its container and class hashes and applies the
     * currently active onEnter/onThrow toggles to it.
     */
    public static void onClassInit(Class<?> clazz, long containerHash, long classHash) {
        // The container's list is created on its first class, so a later registration for the same
        // container appends to it.
        List<Class> classList = containerHashToClasses.get(containerHash);
        if (classList == null) {
            containerHashToClasses.put(containerHash, classList = new ArrayList<>());
        }
        classList.add(clazz);
        classHashesToClasses.put(classHash, clazz);

        // re-set current state onto new class
        if (activeOnEnterContainerHashToMethodHashes.containsKey(containerHash) ||
                activeOnThrowContainerHashToMethodHashes.containsKey(containerHash)) {
            RuntimeLog.d("Code", "Load active class " + clazz + ": container " + containerHash +
                    " class " + classHash);
        }

        // The container key exists only while at least one method in it is enabled, so only then
        // is the new class switched on. Otherwise its toggle keeps whatever initial value the
        // class declares.
        if (activeOnEnterContainerHashToMethodHashes.containsKey(containerHash)) {
            setOnEnterClassToggleField(clazz, true);
        }

        if (activeOnThrowContainerHashToMethodHashes.containsKey(containerHash)) {
            setOnThrowClassToggleField(clazz, true);
        }
    }

    /**
     * Enables or disables the onEnter hook of a method and updates the toggle field of the
     * classes loaded for its container.
     */
    public static void activateOnEnter(long containerHash, long methodHash, boolean enable) {
        RuntimeLog.d("Code", "Set onEnter " + enable + ": container " + containerHash +
                " method " + methodHash);
        if (enable) {
            // Enabling records the method in both the flat set and the container set, then
            // switches on every class already loaded for the container.
            activeOnEnterMethodHashes.add(methodHash);
            if (!activeOnEnterContainerHashToMethodHashes.containsKey(containerHash)) {
                activeOnEnterContainerHashToMethodHashes.put(containerHash, new HashSet<Long>());
            }
            activeOnEnterContainerHashToMethodHashes.get(containerHash).add(methodHash);
            if (containerHashToClasses.containsKey(containerHash)) {
                for (Class clazz : containerHashToClasses.get(containerHash)) {
                    setOnEnterClassToggleField(clazz, true);
                }
            }
        } else {
            activeOnEnterMethodHashes.remove(methodHash);
            if (activeOnEnterContainerHashToMethodHashes.containsKey(containerHash)) {
                activeOnEnterContainerHashToMethodHashes.get(containerHash).remove(methodHash);
                // Dropping the emptied set makes the check below treat the container as inactive.
                if (activeOnEnterContainerHashToMethodHashes.get(containerHash).size() == 0) {
                    activeOnEnterContainerHashToMethodHashes.remove(containerHash);
                }
            }
            // The toggle goes off only when no method in the container remains enabled. Example:
            // with methods 7 and 9 enabled in container 3, disabling 7 leaves {9} and the classes
            // stay on. Disabling 9 then empties and removes the key, and every class of container
            // 3 gets false.
            if (!activeOnEnterContainerHashToMethodHashes.containsKey(containerHash) && containerHashToClasses.containsKey(containerHash)) {
                for (Class clazz : containerHashToClasses.get(containerHash)) {
                    setOnEnterClassToggleField(clazz, false);
                }
            }
        }
    }

    /**
     * Works like activateOnEnter, but uses the onThrow sets and the OnThrowToggle field.
     */
    public static void activateOnException(long containerHash, long methodHash, boolean enable) {
        RuntimeLog.d("Code", "Set onThrow " + enable + ": container " + containerHash +
                " method " + methodHash);
        if (enable) {
            activeOnThrowMethodHashes.add(methodHash);
            if (!activeOnThrowContainerHashToMethodHashes.containsKey(containerHash)) {
                activeOnThrowContainerHashToMethodHashes.put(containerHash, new HashSet<Long>());
            }
            activeOnThrowContainerHashToMethodHashes.get(containerHash).add(methodHash);
            if (containerHashToClasses.containsKey(containerHash)) {
                for (Class clazz : containerHashToClasses.get(containerHash)) {
                    setOnThrowClassToggleField(clazz, true);
                }
            }
        } else {
            activeOnThrowMethodHashes.remove(methodHash);
            if (activeOnThrowContainerHashToMethodHashes.containsKey(containerHash)) {
                activeOnThrowContainerHashToMethodHashes.get(containerHash).remove(methodHash);
                if (activeOnThrowContainerHashToMethodHashes.get(containerHash).size() == 0) {
                    activeOnThrowContainerHashToMethodHashes.remove(containerHash);
                }
            }
            if (!activeOnThrowContainerHashToMethodHashes.containsKey(containerHash) && containerHashToClasses.containsKey(containerHash)) {
                for (Class clazz : containerHashToClasses.get(containerHash)) {
                    setOnThrowClassToggleField(clazz, false);
                }
            }
        }
    }

    private static void setOnThrowClassToggleField(Class<?> clazz, boolean enabled) {
        try {
            RuntimeLog.d("Code", "Toggle onThrow " + enabled + " " + clazz);
            // Only the first declared field carrying the annotation is set, through a null
            // receiver, so that field has to be static. A class without such a field is left
            // unchanged, and failures are logged rather than thrown.
            for (Field field : clazz.getDeclaredFields()) {
                if (field.getAnnotation(OnThrowToggle.class) != null) {
                    field.setAccessible(true);
                    field.set(null, enabled);
                    return;
                }
            }
        } catch (Throwable e) {
            RuntimeLog.wtf("Runtime Error", e);
        }
    }

    private static void setOnEnterClassToggleField(Class<?> clazz, boolean enabled) {
        try {
            RuntimeLog.d("Code", "Toggle onEnter " + enabled + " " + clazz);
            for (Field field : clazz.getDeclaredFields()) {
                if (field.getAnnotation(OnEnterToggle.class) != null) {
                    field.setAccessible(true);
                    field.set(null, enabled);
                    return;
                }
            }
        } catch (Throwable e) {
            RuntimeLog.wtf("Runtime Error", e);
        }
    }

    /* code controller APIs */

    public static Method getMethod(long container, long method) {
        // The cache is checked by method hash alone, so the container hash is used only on a miss.
        // A failed lookup returns null and is not cached, so later calls scan again.
        Method m = methodHashesToMethods.get(method);
        if (m != null) {
            return m;
        }
        // Only methods declared directly on the registered class are scanned, matched by the hash
        // in their MethodMetadata.
        Class<?> clazz = classHashesToClasses.get(container);
        if (clazz != null) {
            for (Method method1 : clazz.getDeclaredMethods()) {
                MethodMetadata metadata = method1.getAnnotation(MethodMetadata.class);
                if (metadata != null && metadata.method() == method) {
                    methodHashesToMethods.put(method, method1);
                    return method1;
                }
            }
        }
        return null;
    }

    public static Field getField(long clazz, long field) {
        // Same lookup as getMethod, applied to declared fields and their FieldMetadata hash.
        Field f = fieldHashesToFields.get(field);
        if (f != null) {
            return f;
        }
        Class<?> c = classHashesToClasses.get(clazz);
        if (c != null) {
            for (Field field1 : c.getDeclaredFields()) {
                FieldMetadata metadata = field1.getAnnotation(FieldMetadata.class);
                if (metadata != null && metadata.field() == field) {
                    fieldHashesToFields.put(field, field1);
                    return field1;
                }
            }
        }
        return null;
    }

    public static Class<?> getClass(long clazz) {
        Class<?> c = classHashesToClasses.get(clazz);
        if (c != null) {
            return c;
        } else {
            // An unregistered class hash is reported as an error here, whereas the other lookups
            // return null or false.
            throw new NoClassDefFoundError();
        }
    }

    public static boolean isInstance(Object object, long clazz) {
        Class<?> c = classHashesToClasses.get(clazz);
        if (c != null) {
            // An unregistered hash gives false below, and a null object also gives false through
            // isInstance.
            return c.isInstance(object);
        }
        return false;
    }

    public static Object getThis(Object target, long clazz) {
        Class<?> c = classHashesToClasses.get(clazz);
        if (c != null) {
            // Unlike getClass, an unregistered hash yields null instead of an error.
            return getThis(target, c);
        }
        return null;
    }

    /**
     * Each recursive step moves to a referenced object and tests it again. The walk ends with the
     * object once it matches, or with null once a reference is null or no route is left.
     */
    public static <T> T getThis(Object target, Class<T> clazz) {
        if (target == null) {
            return null;
        }
        if (clazz.isInstance(target)) {
            return (T) target;
        }
        try {
            // get this using @ParentRef annotation
            for (Field field : target.getClass().getDeclaredFields()) {
                ParentRef parentRef = field.getAnnotation(ParentRef.class);
                if (parentRef != null) {
                    field.setAccessible(true);
                    // The first annotated field is followed, and its result is returned as is. A
                    // null returned from deeper in the chain ends the search without trying the
                    // fallback names.
                    return getThis(field.get(target), clazz);
                }
            }
            // Reaching here means the target's own class declares no @ParentRef field; superclass
            // fields are not searched. The exception routes control into the fallback lookups
            // below.
            throw new NoSuchFieldException("no @ParentRef field");
        } catch (Exception e) {
            // The this$0 and arg$1 lookups run when there is no annotated field or its walk
            // throws. Each tries one fixed field name.
            try {
                // get this using this$ notation
                Field field = target.getClass().getDeclaredField("this$0");
                field.setAccessible(true);
                // getDeclaredField throws when the name is absent, which passes control to the
                // arg$1 attempt.
                return getThis(field.get(target), clazz);
            } catch (Exception e1) {
                try {
                    // get this using arg$ notation
                    Field field = target.getClass().getDeclaredField("arg$1");
                    field.setAccessible(true);
                    return getThis(field.get(target), clazz);
                } catch (Exception e2) {
                    // When none of the three routes works, the caller gets null rather than an
                    // exception.
                    return null;
                }
            }
        }
    }
}
