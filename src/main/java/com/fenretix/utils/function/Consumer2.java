package com.fenretix.utils.function;

@FunctionalInterface
public interface Consumer2<A, B, C> {
    void accept(A a, B b, C c);
}
