package com.fenretix.permissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The interface Permission request result generics type.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.SOURCE)
@interface PermissionResultGenericsType {
    /**
     * 权限申请回调泛型,请与你申请的权限类型匹配，否则会出现类型转换错误.
     *
     * @return the string
     */
    String value();
}
