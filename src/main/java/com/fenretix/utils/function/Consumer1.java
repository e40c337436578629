package com.fenretix.utils.function;

@FunctionalInterface
public interface Consumer1<A, B> {
    void accept(A a, B b);
}
