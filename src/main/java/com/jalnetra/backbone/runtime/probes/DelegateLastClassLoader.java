package com.jalnetra.backbone.runtime.probes;

import dalvik.system.DexClassLoader;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Class loader over dex files that searches its own dex path before its parent. Classes come, in
 * order, from those already loaded, the loader of Object, findClass on this loader's path, and
 * finally the parent. Resources follow the same order, but the parent is consulted only when
 * delegateResourceLoading is set. CompoundEnumeration chains the per-source enumerations for
 * getResources.
 */
public final class DelegateLastClassLoader extends DexClassLoader {
    private final boolean delegateResourceLoading;

    /**
     * next moves index past null and exhausted enumerations, so for [two URLs, null, one URL]
     * callers see three elements in order. hasMoreElements advances index as well.
     */
    private static class CompoundEnumeration<E> implements Enumeration<E> {
        private Enumeration<E>[] enums;
        private int index = 0;

        public CompoundEnumeration(Enumeration<E>[] enums) {
            this.enums = enums;
        }

        private boolean next() {
            while (index < enums.length) {
                if (enums[index] != null && enums[index].hasMoreElements())
                    return true;
                index++;
            }
            return false;
        }

        public boolean hasMoreElements() {
            return next();
        }

        public E nextElement() {
            if (!next())
                throw new NoSuchElementException();
            return enums[index].nextElement();
        }
    }

    public DelegateLastClassLoader(String dexPath, String optimizedDirectory, String librarySearchPath, ClassLoader parent, boolean delegateResourceLoading) {
        super(dexPath, optimizedDirectory, librarySearchPath, parent);
        this.delegateResourceLoading = delegateResourceLoading;
    }

    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // First, check if the class has already been loaded
        Class<?> c = findLoadedClass(name);
        if (c != null)
            return c;

        // A ClassNotFoundException here is the normal outcome for any class outside the system
        // set, so it falls through to this loader's own path.
        try {
            // Delegate system classes; prevents creating multiple copies of system classes
            return Object.class.getClassLoader().loadClass(name);
        } catch (ClassNotFoundException e) {
            // Ignore
        }

        ClassNotFoundException fromFindClass;
        try {
            // Attempt to find the class on the classpath
            return findClass(name);
        } catch (ClassNotFoundException e) {
            fromFindClass = e;
        }

        // If no luck, attempt to find the class in the parent classloader
        try {
            return getParent().loadClass(name);
        } catch (ClassNotFoundException e1) {
            // rethrow the exception from findClass above
            throw fromFindClass;
        }
    }

    public URL getResource(String name) {
        URL ret = Object.class.getClassLoader().getResource(name);
        if (ret != null)
            return ret;
        ret = findResource(name);
        if (ret != null)
            return ret;
        // Without delegateResourceLoading, or with no parent, a resource missing from both the
        // system loader and this path yields null.
        return delegateResourceLoading ? getParent() != null ? getParent().getResource(name) : null : null;
    }

    @SuppressWarnings("unchecked")
    public Enumeration<URL> getResources(String name) throws IOException {
        // A null slot stands for the skipped parent lookup; CompoundEnumeration passes over it.
        Enumeration[] tmp = new Enumeration[] {
                Object.class.getClassLoader().getResources(name),
                findResources(name),
                (getParent() != null && delegateResourceLoading) ? getParent().getResources(name) : null,
        };
        return new CompoundEnumeration<URL>(tmp);
    }
}
