/*
 * Runtime-retained annotation for fields, so reflection can read its key, which defaults to empty,
 * and its type, which defaults to String.
 */
package net.telretec.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ParseData {

     String key() default "";

     Class type() default String.class;
}
