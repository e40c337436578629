package com.fenretix.utils.function;

@FunctionalInterface
public interface Consumer3<A, B, C, D> {
    void accept(A a, B b, C c, D d);
}
