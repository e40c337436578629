package com.fenretix.sdk.wepay.platform.bundle;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.fenretix.utils.function.Supplier;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the SaveInstance fields of a target (activity, fragment or delegate). On create each field
 * is read from the saved state when it holds the key, else from the pool supplier of that key
 * (usually an intent extra). The fields are written to the outgoing state and read back on
 * restore.
 */
public class BundleSaveInstance {
    private Object mTarget;

    public BundleSaveInstance(Object target) {
        this.mTarget = target;
    }

    private List<Field> fields() {
        List<Field> list = new ArrayList<>();
        if (mTarget == null) {
            return list;
        }
        for (Class<?> c = mTarget.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getAnnotation(SaveInstance.class) != null) {
                    field.setAccessible(true);
                    list.add(field);
                }
            }
        }
        return list;
    }

    private void setField(Field field, Object value) {
        // A missing value leaves a primitive field at its default.
        if (value == null && field.getType().isPrimitive()) {
            return;
        }
        try {
            field.set(mTarget, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable Map<String, Supplier<?>> pool) {
        for (Field field : fields()) {
            String key = field.getAnnotation(SaveInstance.class).value();
            if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
                setField(field, savedInstanceState.get(key));
            } else if (pool != null && pool.get(key) != null) {
                setField(field, pool.get(key).get());
            }
        }
    }

    public void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        for (Field field : fields()) {
            String key = field.getAnnotation(SaveInstance.class).value();
            if (savedInstanceState.containsKey(key)) {
                setField(field, savedInstanceState.get(key));
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        for (Field field : fields()) {
            String key = field.getAnnotation(SaveInstance.class).value();
            Object value;
            try {
                value = field.get(mTarget);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            if (value instanceof Parcelable) {
                outState.putParcelable(key, (Parcelable) value);
            } else if (value instanceof CharSequence) {
                outState.putCharSequence(key, (CharSequence) value);
            } else if (value instanceof Serializable) {
                // Boxed primitives, enums and other serializable values.
                outState.putSerializable(key, (Serializable) value);
            }
        }
    }

    public void dispose() {
        mTarget = null;
    }
}
