package com.fenretix.sdk.wepay.platform.app.delegate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The delegates an activity class mixes in; with append they add to those of its superclasses.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface WbxMixinActivityDelegate {
    Class<? extends WbxActivityLifecycleDelegate>[] value();

    boolean append() default false;
}
