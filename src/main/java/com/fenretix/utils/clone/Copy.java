package com.fenretix.utils.clone;

import java.util.Map;

/**
 * A value that makes copies of itself, whole or with some properties replaced.
 */
public interface Copy<T> {
    T copy();

    T copy(T source);

    T copy(Map<String, ?> props);
}
