package com.fenretix.utils.clone;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Copies values through their {@link CopyUniqueConstructor}: each {@link CopyField} parameter takes
 * the property named after the field of the same index, or the field's current value where the
 * properties don't name it; a {@link CopySuper} parameter takes a copy of the super class's part.
 */
public final class CopyUtils {

    private CopyUtils() {
    }

    /**
     * The {@link CopyField} fields of the value and of its super classes, by name.
     */
    public static Map<String, ?> toProps(Object src) throws Exception {
        Map<String, Object> props = new HashMap<>();
        for (Class<?> type = src.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(CopyField.class) && !props.containsKey(field.getName())) {
                    field.setAccessible(true);
                    props.put(field.getName(), field.get(src));
                }
            }
        }
        return props;
    }

    @SuppressWarnings("unchecked")
    public static <T> T copy(T self, Map<String, ?> props) throws Exception {
        return (T) copyAs(self.getClass(), self, props);
    }

    private static Object copyAs(Class<?> type, Object self, Map<String, ?> props) throws Exception {
        Constructor<?> constructor = uniqueConstructor(type);
        Annotation[][] annotations = constructor.getParameterAnnotations();
        Object[] args = new Object[annotations.length];
        for (int i = 0; i < annotations.length; i++) {
            CopyField copyField = find(annotations[i], CopyField.class);
            if (copyField != null) {
                Field field = field(type, copyField.value());
                if (props != null && props.containsKey(field.getName())) {
                    args[i] = props.get(field.getName());
                } else {
                    field.setAccessible(true);
                    args[i] = field.get(self);
                }
            } else if (find(annotations[i], CopySuper.class) != null) {
                args[i] = copyAs(type.getSuperclass(), self, props);
            } else {
                throw new IllegalArgumentException(type.getName() + ": parameter " + i + " has neither @CopyField nor @CopySuper");
            }
        }
        constructor.setAccessible(true);
        return constructor.newInstance(args);
    }

    /**
     * The constructor marked {@link CopyUniqueConstructor}, else the one whose parameters are all
     * marked for copying.
     */
    private static Constructor<?> uniqueConstructor(Class<?> type) throws NoSuchMethodException {
        Constructor<?> candidate = null;
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            if (constructor.isAnnotationPresent(CopyUniqueConstructor.class)) return constructor;
            boolean allMarked = constructor.getParameterCount() > 0;
            for (Annotation[] parameter : constructor.getParameterAnnotations()) {
                allMarked &= find(parameter, CopyField.class) != null || find(parameter, CopySuper.class) != null;
            }
            if (allMarked) candidate = constructor;
        }
        if (candidate == null) throw new NoSuchMethodException(type.getName() + " has no copy constructor");
        return candidate;
    }

    private static Field field(Class<?> type, int index) throws NoSuchFieldException {
        for (Field field : type.getDeclaredFields()) {
            CopyField copyField = field.getAnnotation(CopyField.class);
            if (copyField != null && copyField.value() == index) return field;
        }
        throw new NoSuchFieldException(type.getName() + " has no @CopyField(" + index + ")");
    }

    private static <A extends Annotation> A find(Annotation[] annotations, Class<A> type) {
        for (Annotation annotation : annotations) {
            if (type.isInstance(annotation)) return type.cast(annotation);
        }
        return null;
    }
}
