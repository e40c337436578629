package com.fenretix.utils.function;

@FunctionalInterface
public interface Blocker {
    void block();
}
