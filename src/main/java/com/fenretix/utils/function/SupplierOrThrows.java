package com.fenretix.utils.function;

@FunctionalInterface
public interface SupplierOrThrows<T> {
    T get() throws Exception;
}
