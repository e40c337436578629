package com.fenretix.sdk.wepay.platform.app;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A view field filled by id: value(), or else the field name without the removeFirstLetter()
 * prefix, first letter lowered when useFirstLetterHump() is set.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FindViewById {
    String value() default "";

    String removeFirstLetter() default "m";

    boolean useFirstLetterHump() default true;
}
