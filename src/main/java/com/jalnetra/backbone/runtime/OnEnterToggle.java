/*
 * Marker annotation for fields that carries no values and is kept at run time for reflection.
 */
package com.jalnetra.backbone.runtime;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnEnterToggle {

}
