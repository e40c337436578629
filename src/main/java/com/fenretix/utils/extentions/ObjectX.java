/*
 * Null-aware helpers that run a callback or pick a value depending on whether an object is null,
 * or, for a Boolean, on its value. They also wait on and notify a monitor, read a Future with a
 * fallback, and close resources or stop executors, only printing any failure. The safeConvert
 * methods chain two steps and pass the first result to the second only when it is not null.
 */
package com.fenretix.utils.extentions;

import android.os.Build;

import com.fenretix.utils.function.Blocker;
import com.fenretix.utils.function.Consumer;
import com.fenretix.utils.function.ConsumerOrThrows;
import com.fenretix.utils.function.Function;
import com.fenretix.utils.function.FunctionOrThrows;
import com.fenretix.utils.function.Supplier;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class ObjectX {
    public static <T> T convert(Object obj) {
        // The cast is unchecked, so a wrong type is not caught here but raises ClassCastException
        // where the caller uses the result.
        return (T) obj;
    }

    public static <T> T get(Future<T> task, T def) {
        T t = null;
        try {
            // Any failure, such as interruption, a task that threw, or cancellation, is printed.
            // The task is then cancelled with interruption and def is returned. def is also
            // returned when the task completed with null.
            t = task.get();
        } catch (Exception e) {
            e.printStackTrace();
            task.cancel(true);
        }

        return t != null ? t : def;
    }

    public static <T> T get(Future<T> task, T def, long timeout, TimeUnit unit) {
        T t = null;
        try {
            // Works like the untimed get, and a timeout also leads to cancellation and def.
            t = task.get(timeout, unit);
        } catch (Exception e) {
            e.printStackTrace();
            task.cancel(true);
        }

        return t != null ? t : def;
    }

    public static boolean isNull(Object obj) {
        return obj == null;
    }

    public static boolean isNoNull(Object obj) {
        return obj != null;
    }

    /**
     * True when no argument is null.
     */
    public static boolean checkNotNull(Object... objs) {
        // A null array gives false, while a call with no arguments gives true.
        if (objs == null) return false;
        for (Object obj : objs) {
            if (obj == null) return false;
        }
        return true;
    }

    /**
     * Stops the executor: no new task is taken and the running ones are interrupted.
     */
    public static void termination(ExecutorService executor) {
        // Tasks still queued are returned by shutdownNow and dropped here.
        if (executor != null && !executor.isShutdown()) executor.shutdownNow();
    }


    //等同于 if...else ...
    public static void elif(Object obj, Blocker trueConsumer, Blocker falseConsumer) {
        if (obj != null) {
            trueConsumer.block();
        } else {
            falseConsumer.block();
        }

    }

    /**
     * 长时间的唤醒执行方式，会阻塞执行线程，需要在子线程中调用
     *
     * @param blocker 唤醒执行的事件
     */
    public static void ofWait(Object blocker) {
        if (blocker != null) {
            synchronized (blocker) {
                try {
                    // Returns after a notify on the same object, after an interruption, which is
                    // only printed, or after a spurious wakeup, because no condition is checked
                    // again.
                    blocker.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void ofNotify(Object blocker) {
        if (blocker != null) {
            synchronized (blocker) {
                // notify wakes a single thread waiting in ofWait on this object. A notify sent
                // before any thread waits is lost.
                blocker.notify();
            }
        }
    }

    /**
     * 执行代码块
     *
     * @param next      当前实例
     * @param nextBlock 代码块
     */
    public static <T> void safeRun(T next, Consumer<T> nextBlock) {
        if (next == null || nextBlock == null) return;
        nextBlock.accept(next);
    }

    public static <T> void safeRun(T next, Consumer<T> nextBlock, Blocker nullHandler) {
        if (next == null || nextBlock == null) {
            // nullHandler must not be null whenever next or nextBlock is null.
            nullHandler.block();
        } else {
            nextBlock.accept(next);
        }
    }

    public static <T> void safeRunOrThrow(T next, ConsumerOrThrows<T> next2) throws Exception {
        if (next == null || next2 == null) return;
        next2.accept(next);
    }

    public static <T, R> R safeRun(T next, Function<T, R> nextBlock, R def) {
        // def is used only when next is null. A null result from nextBlock is returned as it is.
        return next == null ? def : nextBlock.apply(next);
    }

    public static <T, R> R safeRunOrThrow(T next, FunctionOrThrows<T, R> nextBlock) throws Exception {
        return next == null ? null : nextBlock.apply(next);
    }

    public static <T, R> R safeRun(T next, Function<T, R> nextBlock) {
        return next == null ? null : nextBlock.apply(next);
    }

    /**
     * 执行代码块
     *
     * @param next      当前实例
     * @param nextBlock 代码块
     */
    public static <T, R> void safeConvert(T next, Function<T, R> nextBlock, Consumer<R> secondBlock) {
        if (next == null) return;
        // secondBlock runs only when the converted value is non-null. For example, if nextBlock
        // maps "" to null, secondBlock is not called.
        safeRun(nextBlock.apply(next), secondBlock);
    }


    public static <T, R> void safeConvertOrThrow(T next, FunctionOrThrows<T, R> nextBlock, ConsumerOrThrows<R> secondBlock) throws Exception {
        if (next == null) return;
        safeRunOrThrow(nextBlock.apply(next), secondBlock);
    }

    public static <T, R> R safeConvert(T next, Function<T, R> nextBlock, Function<R, R> secondBlock) {
        // Null is returned both when next is null and when nextBlock yields null, because safeRun
        // then skips secondBlock.
        return next == null ? null : safeRun(nextBlock.apply(next), secondBlock);
    }

    public static <T, R> R safeConvertOrThrow(T next, FunctionOrThrows<T, R> nextBlock, FunctionOrThrows<R, R> secondBlock) throws Exception {
        return next == null ? null : safeRunOrThrow(nextBlock.apply(next), secondBlock);
    }

    public static void autoClose(Object... res) {
        if (res == null || res.length == 0) return;

        // Each resource is handled on its own and its failure is only printed, so one failing
        // close does not stop the rest.
        for (Object re : res) {
            if (re != null) {
                if (re instanceof AutoCloseable) {
                    try {
                        ((AutoCloseable) re).close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (re instanceof Process) {
                    try {
                        // isAlive and destroyForcibly are available only from API 26 (O), so older
                        // versions fall back to destroy.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (((Process) re).isAlive()) {
                                ((Process) re).destroyForcibly();
                            }
                        } else {
                            ((Process) re).destroy();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <R> R elif(Object obj, Supplier<R> trueSupplier, Supplier<R> falseSupplier) {
        R r = null;
        // A Boolean selects by its value, so Boolean.FALSE runs falseSupplier even though it is
        // not null. Any other object selects by whether it is null.
        if (obj instanceof Boolean) {
            if ((boolean) obj) {
                r = trueSupplier.get();
            } else {
                r = falseSupplier.get();
            }
        } else {
            if (obj != null) {
                r = trueSupplier.get();
            } else {
                r = falseSupplier.get();
            }
        }

        return r;
    }

    public static <T,R> R elif(T obj, Function<T,R> trueApply, Supplier<R> falseSupplier) {
        R r = null;
        if (obj != null) {
            r = trueApply.apply(obj);
        } else {
            r = falseSupplier.get();
        }

        return r;
    }

    /**
     * 选择显示
     * @param isError
     * @param def
     * @param <T>
     * @return
     */
    public static <T> T optional(T isError,T def) {
       // Only null counts as the error case. Any non-null value, even an empty string, is returned
       // instead of def.
       return isError == null ? def : isError;
    }

}
