package com.c.a.a.e;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the JSON field key annotation of the HTTP client library (a "@Key"):
 * a field marked with it is read from and written to JSON, under a() or, by default, the field's name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface n {
    String a() default "##default";
}
