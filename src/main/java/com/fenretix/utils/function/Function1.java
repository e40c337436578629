package com.fenretix.utils.function;

@FunctionalInterface
public interface Function1<A, B, R> {
    R apply(A a, B b);
}
