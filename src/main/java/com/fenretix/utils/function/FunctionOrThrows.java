package com.fenretix.utils.function;

@FunctionalInterface
public interface FunctionOrThrows<T, R> {
    R apply(T t) throws Exception;
}
