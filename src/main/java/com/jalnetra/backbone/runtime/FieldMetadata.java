/*
 * Field annotation kept at run time, so reflection can read its long field value.
 */
package com.jalnetra.backbone.runtime;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldMetadata {

    long field();

}
