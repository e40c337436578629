package com.fenretix.utils.function;

/**
 * A block that takes a value and returns nothing. As a {@link Function} to Void, a lambda whose body
 * is a statement goes to the Consumer overload of a helper that has both forms.
 */
@FunctionalInterface
public interface Consumer<T> extends Function<T, Void> {
    void accept(T t);

    @Override
    default Void apply(T t) {
        accept(t);
        return null;
    }
}
