/*
 * Finds one annotation, matched by exact type, on an object's class, on one of its public fields,
 * or on an enum constant. Each lookup returns null for null inputs or when nothing matches.
 */
package com.fenretix.utils.extentions;

import android.text.TextUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

public class AnnotationX {

    public static <T extends Annotation> T getAnnotation(Object obj, Class<T> annotationClass) {
        if (obj == null || annotationClass == null) {
            return null;
        }
        Class<?> clz = obj.getClass();
        // Only annotations declared directly on the runtime class are scanned, so an @Inherited
        // annotation on a superclass is not found. Annotations must have runtime retention to be
        // visible here.
        Annotation[] annotations = clz.getDeclaredAnnotations();
        for (Annotation annotation : annotations) {
            if (annotation.annotationType() == annotationClass) {
                return (T) annotation;
            }
        }
        return null;
    }

    public static <T extends Annotation> T getAnnotation(Object obj, String fieldName, Class<T> annotationClass) {
        if (obj == null) {
            return null;
        }
        if (TextUtils.isEmpty(fieldName)) {
            return null;
        }
        if (annotationClass == null) {
            return null;
        }
        try {
            Class<?> clz = obj.getClass();
            // getField finds only public fields, including inherited ones. A missing field prints
            // the stack trace and returns null.
            Field field = clz.getField(fieldName);
            Annotation[] annotations = field.getDeclaredAnnotations();
            for (Annotation annotation : annotations) {
                if (annotation.annotationType() == annotationClass) {
                    return (T) annotation;
                }
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressWarnings("all")
    public static <T extends Annotation> T getAnnotation(Enum<?> e, Class<T> annotationClass) {
        if (e == null) {
            return null;
        }
        if (annotationClass == null) {
            return null;
        }

        try {
            // Each enum constant is a public static field named by name(). For a constant with its
            // own body, getClass() is a subclass, and getField still finds the field by searching
            // the superclass.
            Field field = e.getClass().getField(e.name());
            field.setAccessible(true);
            Annotation[] annotations = field.getDeclaredAnnotations();
            field.setAccessible(false);
            for (Annotation annotation : annotations) {
                if (annotation.annotationType() == annotationClass) {
                    return (T) annotation;
                }
            }
        } catch (NoSuchFieldException nse) {
            nse.printStackTrace();
        }
        return null;
    }

}
