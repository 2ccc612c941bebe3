/*
 * Annotation kept at run time on methods and constructors, so reflection can read its long method
 * value.
 */
package com.jalnetra.backbone.runtime;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
@Retention(RetentionPolicy.RUNTIME)
public @interface MethodMetadata {

    long method();

}
