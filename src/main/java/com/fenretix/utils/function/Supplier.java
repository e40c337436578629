package com.fenretix.utils.function;

@FunctionalInterface
public interface Supplier<T> {
    T get();
}
