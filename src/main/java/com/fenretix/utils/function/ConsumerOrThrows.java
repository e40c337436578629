package com.fenretix.utils.function;

@FunctionalInterface
public interface ConsumerOrThrows<T> {
    void accept(T t) throws Exception;
}
