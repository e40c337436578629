/*
 * Runs a supplier off the main thread and delivers its result or an error on the main thread, with
 * one active job per key. fetchAndUse wraps the supplier in a FutureTask run on one HandlerThread,
 * while a loader on a second HandlerThread waits for it with a timeout and posts the outcome. The
 * map of key to Token lets a new fetch under the same key cancel and dispose the previous job.
 * Each Token owns its two threads, which dispose() quits; the loader removes its map entry and
 * disposes its token when it finishes.
 */
package com.fenretix.volley.oio;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.fenretix.utils.extentions.ListX;
import com.fenretix.utils.function.Consumer;
import com.fenretix.utils.function.Function1;
import com.fenretix.utils.function.Supplier;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.fenretix.volley.toolbox.CancelError;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class OIORun {
    private static final String TAG = "EHK-OIO-RUN";
    /**
     * Lower bound for the wait; shorter configured timeouts are raised to this value.
     */
    private static final int DEFAULT_TIMEOUT_SECONDS = 10;

    private final int mTimeoutOfSeconds;
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());
    /**
     * Key to latest Token; guarded by its own monitor, with lookups using the key's equals and
     * hashCode.
     */
    private final Map<Object, Token<?>> mCacheProperties = new LinkedHashMap<>();

    /**
     * One job's threads, task and loader; equality and hash use only the key, so tokens for the
     * same key are equal.
     */
    public static class Token<T> implements Disposable {

        private final HandlerThread TASK_THREAD = new HandlerThread(":OIORUN_TASK_HANDLER_THREAD_"+hashCode(),
                Process.THREAD_PRIORITY_DEFAULT);
        private final HandlerThread TASK_LOADER_THREAD = new HandlerThread(":OIORUN_TASK_LOADER_HANDLER_THREAD_"+hashCode(),
                Process.THREAD_PRIORITY_DEFAULT);
        {
            // The initializer runs before the constructor body, so both loopers exist when the
            // handlers are created there.
            TASK_THREAD.start();
            TASK_LOADER_THREAD.start();
        }

        private final Object token;
        private final FutureTask<T> task;
        private final Handler mTaskHandler;
        private final Handler mTaskLoaderHandler;
        private final Function1<Token<?>, FutureTask<T>, Runnable> loader;

        public Token(Object token,
                     FutureTask<T> task,
                     Function1<Token<?>, FutureTask<T>, Runnable> loader) {
            this.mTaskHandler = new Handler(TASK_THREAD.getLooper());
            this.mTaskLoaderHandler = new Handler(TASK_LOADER_THREAD.getLooper());
            this.token = token;
            this.task = task;
            this.loader = loader;
        }

        /**
         * Cancels the task with interruption, drops queued messages and quits both loopers;
         * repeated calls only repeat these steps.
         */
        @Override
        public void dispose() {
            // The lock is the OIORun class, shared by tokens of every OIORun instance.
            synchronized (OIORun.class) {
                if (!getTask().isCancelled()) {
                    getTask().cancel(true);
                }

                // Dropping callbacks before quitting means a task or loader that has not started
                // yet never runs.
                getTaskHandler().removeCallbacksAndMessages(null);
                getTaskHandler().getLooper().quit();
                if (getTaskThread().isAlive()) {
                    getTaskThread().quit();
                }

                getTaskLoaderHandler().removeCallbacksAndMessages(null);
                getTaskLoaderHandler().getLooper().quit();
                if (getTaskLoaderThread().isAlive()) {
                    getTaskLoaderThread().quit();
                }
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            final Token<?> token1 = (Token<?>) o;
            return Objects.equals(token, token1.token);
        }

        /**
         * Each call applies the loader function again and returns a new Runnable bound to this
         * token and task.
         */
        public Runnable getLoader() {
            return loader.apply(this,task);
        }

        public FutureTask<T> getTask() {
            return task;
        }

        public Handler getTaskHandler() {
            return mTaskHandler;
        }

        public Handler getTaskLoaderHandler() {
            return mTaskLoaderHandler;
        }

        public HandlerThread getTaskLoaderThread() {
            return TASK_LOADER_THREAD;
        }

        public HandlerThread getTaskThread() {
            return TASK_THREAD;
        }

        public Object getToken() {
            return token;
        }

        @Override
        public int hashCode() {
            return Objects.hash(token);
        }

        /**
         * Based on thread liveness, which lags quit(), so it can stay false for a short time after
         * dispose().
         */
        @Override
        public boolean isDispose() {
            return !getTaskThread().isAlive() && !getTaskLoaderThread().isAlive();
        }

        @Override
        public String toString() {
            return "Token{" +
                    "token=" + token +
                    '}';
        }
    }

    /**
     * Values below 10 are raised at wait time, e.g. 5 waits 10 seconds and 30 waits 30.
     */
    public OIORun(int timeoutOfSeconds) {
        mTimeoutOfSeconds = timeoutOfSeconds;
    }

    /**
     * Takes a snapshot under the map lock and disposes outside it; entries stay in the map and are
     * skipped later through isDispose.
     */
    public void dispose() {
        final List<Token<?>> tokens;
        synchronized (mCacheProperties) {
            tokens = ListX.filter(mCacheProperties.values(), t -> !t.isDispose());
        }
        for (Token<?> token : tokens) {
            token.dispose();
        }
    }

    /**
     * Returns the new token so the caller can dispose it; disposing cancels the task, so a loader
     * that is already waiting posts a CancelError.
     */
    public <T> Disposable fetchAndUse(Object token,
                                      Supplier<T> supplier,
                                      Consumer<T> consumer,
                                      Consumer<VolleyError> onError) {

        final Token<T> taskToken = new Token<>(token,
                new FutureTask<T>(supplier::get),
                (t, task) -> () -> {
                    // With timeoutOfSeconds 3 the wait is max(3, 10) = 10 seconds; a longer wait
                    // ends in TimeoutException.
                    try {
                        //10s默认
                        final T response = task.get(Math.max(mTimeoutOfSeconds, DEFAULT_TIMEOUT_SECONDS), TimeUnit.SECONDS);
                        // The consumer always runs on the main thread.
                        mUIHandler.post(() -> consumer.accept(response));
                    } catch (Exception e) {
                        // Cancels the task on any failure so a timed-out supplier is interrupted
                        // rather than left running.
                        task.cancel(true);
                        if (OIO.debug) {
                            String.format(Locale.CHINA, "token = %s, hashCode = %d", t, hashCode());
                        }

                        // Only cancellation maps to CancelError; timeouts, interrupts and
                        // exceptions thrown by the supplier are all reported as TimeoutError.
                        if (e instanceof CancellationException) {
                            mUIHandler.post(() -> onError.accept(new CancelError()));
                        } else {
                            mUIHandler.post(() -> onError.accept(new TimeoutError()));
                        }
                    } finally {
                        synchronized (mCacheProperties) {
                            // Identity check: the entry is removed only if it still belongs to
                            // this token, so a newer token under the same key stays registered.
                            if (mCacheProperties.get(t.getToken()) == t) {
                                mCacheProperties.remove(t.getToken());
                            }
                        }
                        if (!t.isDispose()) {
                            t.dispose();
                        }
                    }
                });
        // Replacing the old token and posting the new job happen under one lock, so two fetches
        // with the same key cannot both stay registered.
        synchronized (mCacheProperties) {
            final Token<?> old = mCacheProperties.get(token);
            if (old != null) {
                old.getTask().cancel(true);
                if (!old.isDispose()) {
                    old.dispose();
                }
            }

            mCacheProperties.put(token, taskToken);
            // The task runs on TASK_THREAD while the loader blocks on TASK_LOADER_THREAD, so
            // waiting never stalls the supplier.
            taskToken.getTaskHandler().post(taskToken.getTask());
            taskToken.getTaskLoaderHandler().post(taskToken.getLoader());
        }
        return taskToken;
    }

    /**
     * Matches keys by identity (==), unlike the map's equals-based lookup, so an equal but
     * different key object disposes nothing.
     */
    public void dispose(Object target) {
        final List<Token<?>> properties;
        synchronized (mCacheProperties) {
            properties = ListX.filter(mCacheProperties.values(), property ->
                    !property.isDispose()
                            && (property.getToken() == target));
        }

        if (OIO.debug) {
            String.format(Locale.CHINA, "Dispose(%s), Target: %s", target, properties);
        }

        for (Token<?> property : properties) {
            property.dispose();
        }
    }

}
