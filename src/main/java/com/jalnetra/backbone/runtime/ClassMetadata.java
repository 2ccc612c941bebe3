package com.jalnetra.backbone.runtime;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime so RT.onClassInit(Class) can read the container and class hashes of a class.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ClassMetadata {

    long clazz();

    long container();

    boolean user();

}
