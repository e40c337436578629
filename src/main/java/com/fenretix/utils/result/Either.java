/*
 * Models a value that sits on exactly one of two sides, Left or Right. Static helpers chain work
 * on the Right side and pass a Left through untouched; map builds on compose and flatMap by
 * wrapping the mapped result in a new Right. The instance methods either, doIfRight, isLeft and
 * isRight branch on the runtime subclass, and toString, hashCode and equals compare by side and
 * held value.
 */
package com.fenretix.utils.result;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenretix.utils.annotation.Description;
import com.fenretix.utils.function.Consumer;
import com.fenretix.utils.function.Function;

@Description(lines = {
        "Represents a value of one of two possible types (a disjoint union).",
        "Instances of [Either] are either an instance of [Left] or [Right].",
        "FP Convention dictates that [Left] is used for 'failure'",
        "and [Right] is used for 'success'."
})
public abstract class Either<L, R> {

    // region FUNCTIONS
    public static final class Right<L, R> extends Either<L, R>{
        /**
         * May hold null; hashCode and equals below treat a null value as equal only to another
         * null on the same side.
         */
        private final R value;

        public Right(R value) {
            this.value = value;
        }

        public R getValue() {
            return value;
        }
    }

    public static final class Left<L, R> extends Either<L, R>{
        private final L value;

        public Left(L value) {
            this.value = value;
        }

        public L getValue() {
            return value;
        }
    }

    @Description(lines = {"Credits to Sam Example -> https://articles.example/kotlins-nothing-type",
            "Composes 2 functions"})
    public static <A,B,C> Function<A,C> compose(Function<A,B> f1, Function<B,C> f2){
        // f1 runs first and its result feeds f2, so compose(x -> x + 1, x -> x * 2) applied to 3
        // gives 8.
        return (A a) ->  f2.apply(f1.apply(a));
    }

    public static <T,L,R> Either<L, T> flatMap(Either<L, R> lr, Function<R, Either<L, T>> f){
        if (lr instanceof Left){
            // A Left comes back as the same instance, recast to the new right type, and f is not
            // called; the cast holds because a Left stores no R value.
            return (Left<L, T>) lr;
        }else if (lr instanceof Right){
            final R r = ((Right<L, R>) lr).getValue();
            return f.apply(r);
        }

        // Reached when lr is null or some other subclass of Either, and the caller then gets null.
        return null;
    }


    public static <T,L,R> Either<L,T> map(Either<L,R> lr, Function<R, T> f) {
        // lr::right ignores lr's own contents and only wraps its argument in a new Right, so
        // Right(2) with f = x -> x * 10 becomes Right(20), while a Left skips f inside flatMap.
        final Function<R, Either<L, T>> rEitherFunction = compose(f, lr::right);
        return flatMap(lr, rEitherFunction);
    }

    public boolean isRight(){
        return this instanceof Right;
    }

    public boolean isLeft() {
        return this instanceof Left;
    }

    @SuppressWarnings("unchecked")
    public <T> T either(Function<L, T> fnLeft, Function<R, T> fnRight){
        if (this instanceof Left){
            final Left<L, R> lr = (Left<L, R>) this;
            return fnLeft.apply(lr.getValue());
        }else if (this instanceof Right){
            final Right<L, R> lr = (Right<L, R>) this;
            return fnRight.apply(lr.getValue());
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public void either(Consumer<L> consumerLeft, Consumer<R> consumerRight){
        // The two checks are separate, but no instance is both Left and Right, so at most one
        // consumer runs.
        if (this instanceof Left){
            final Left<L, R> lr = (Left<L, R>) this;
            consumerLeft.accept(lr.getValue());
        }

        if (this instanceof Right){
            final Right<L, R> lr = (Right<L, R>) this;
            consumerRight.accept(lr.getValue());
        }
    }

    @SuppressWarnings("unchecked")
    public void doIfRight(Consumer<R> consumerRight){

        // A Left is ignored here and the consumer is not called.
        if (this instanceof Right){
            final Right<L, R> lr = (Right<L, R>) this;
            consumerRight.accept(lr.getValue());
        }
    }



    // Builds a fresh instance from the argument alone; the receiver's side and value play no part.
    public <T> Left<T, R> left(T value){
        return new Left<>(value);
    }

    public <T> Right<L, T> right(T value){
        return new Right<>(value);
    }
    // endregion

    // region OVERRIDDEN FUNCTIONS
    @NonNull
    @Override
    public String toString() {
        if (this instanceof Left){
            final Left<L, R> lr = (Left<L, R>) this;
            return "Either.Left: " + lr.getValue();
        }else if (this instanceof Right){
            final Right<L, R> lr = (Right<L, R>) this;
            return "Either.Right: " + lr.getValue();
        }

        return super.toString();
    }

    @Override
    public int hashCode() {
        // Left(x) and Right(x) share a hash code, which is allowed because equals still tells the
        // sides apart.
        if (this instanceof Left){
            final Left<L, R> lr = (Left<L, R>) this;
            return lr.getValue() == null ? 0 : lr.getValue().hashCode();
        }else if (this instanceof Right){
            final Right<L, R> lr = (Right<L, R>) this;
            return lr.getValue() == null ? 0 : lr.getValue().hashCode();
        }

        return super.hashCode();
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Equal when the given object is on the same side and holds an equal value
        if (this instanceof Left){
            final Left<L, R> lr = (Left<L, R>) this;
            if (!(other instanceof Left)) return false;
            final Object ov = ((Left<?, ?>) other).value;
            return lr.value == null ? ov == null : lr.value.equals(ov);
        }else if (this instanceof Right){
            final Right<L, R> lr = (Right<L, R>) this;
            if (!(other instanceof Right)) return false;
            final Object ov = ((Right<?, ?>) other).value;
            return lr.value == null ? ov == null : lr.value.equals(ov);
        }

        return super.equals(other);
    }
    // endregion
}
