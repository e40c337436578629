/*
 * Runs a Callable on a Handler's thread by wrapping it in a FutureTask and posting that task. The
 * sync variants block the calling thread until the result arrives, with an optional timeout, and
 * sync turns any failure into null. async posts the load to one handler and then posts a waiter to
 * the consumer handler. The waiter blocks that thread until the result is ready and then hands it
 * to the consumer.
 */
package com.fenretix.utils.extentions;

import android.os.Handler;

import com.fenretix.utils.function.Consumer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TaskX {

	/**
	 * 同步执行Task，返回结果
	 */
	public static <V> V syncOrThrows(final Handler handler, final Callable<V> callable) throws ExecutionException, InterruptedException, TimeoutException {
		return syncOrThrows(handler, callable, 0, null);
	}

	/**
	 * 同步执行Task，返回结果
	 */
	public static <V> V syncOrThrows(final Handler handler, final Callable<V> callable, final long timeout, final TimeUnit unit) throws ExecutionException, InterruptedException, TimeoutException {
		final FutureTask<V> future = new FutureTask<>(callable);
		handler.post(future);
		// The timed wait applies only when timeout is at least 1 and a unit is given; 0, a
		// negative value or a null unit waits with no limit.
		if (timeout >= 1 && unit != null) {
			return future.get(timeout, unit);
		}
		return future.get();
	}

	/**
	 * 同步执行Task，返回结果
	 */
	public static <V> V sync(final Handler handler, final Callable<V> callable) {
		return sync(handler, callable, 0, null);
	}

	/**
	 * 同步执行Task，返回结果
	 */
	public static <V> V sync(final Handler handler, final Callable<V> callable, long timeout, TimeUnit unit) {
		try {
			// Timeout, interruption and callable failure are all printed and turned into null, so
			// a null result does not show whether the call failed.
			return syncOrThrows(handler, callable, timeout, unit);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 异步执行Task，并在指定线程消费结果
	 */
	public static <V> void async(Handler consumerHandler, Handler loadHandler, Callable<V> loadCall, Consumer<V> consumer) {
		async(consumerHandler, loadHandler, loadCall, 0, null, consumer);
	}

	/**
	 * 异步执行Task，并在指定线程消费结果
	 */
	public static <V> void async(
		final Handler consumerHandler, Handler loadHandler,
		final Callable<V> loadCall, final long timeout, final TimeUnit unit,
		final Consumer<V> consumer
	) {
		final FutureTask<V> future = new FutureTask<>(loadCall);
		loadHandler.post(future);
		// The waiter holds the consumer handler's thread until the load finishes or the timeout
		// runs out.
		consumerHandler.post(() -> {
			try {
				V v;
				if (timeout >= 1 && unit != null) {
					v = future.get(timeout, unit);
				} else {
					v = future.get();
				}
				consumer.accept(v);
			} catch (Exception e) {
				e.printStackTrace();
				// On failure or timeout the consumer is not called, and cancel(true) interrupts
				// the load if it is still running.
				future.cancel(true);
			}
		});
	}
}
