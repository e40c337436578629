package com.fenretix.utils.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Documents a type, member or constant in the code itself.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Description {
    String value() default "";

    String[] lines() default {};
}
