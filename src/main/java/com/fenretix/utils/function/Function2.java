package com.fenretix.utils.function;

@FunctionalInterface
public interface Function2<A, B, C, R> {
    R apply(A a, B b, C c);
}
