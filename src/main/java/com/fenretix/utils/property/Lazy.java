/*
 * Holds a value that the initializer computes on the first get, using double-checked locking on
 * the given lock or on the instance itself. The SYMBOL class object marks "not computed yet", so a
 * null result still counts as initialized. dispose runs the release action once and clears both
 * the value and the initializer.
 */
package com.fenretix.utils.property;

import com.fenretix.utils.annotation.Description;
import com.fenretix.utils.function.Supplier;

@Description(lines = {
	"字段属性懒加载",
	"当字段属性触发Getter的时候才会被实例"
})
public final class Lazy<T> implements Getter<T> {
	// 线程同步锁
	private final Object lock;
	// 属性值初始化器
	private volatile Supplier<T> initializer;
	// 内部销毁自动释放动作
	private volatile Supplier<Object> dispose;
	// 内部属性真实值
	private volatile Object value = SYMBOL.class;

	/**
	 * 构建字段属性懒加载
	 * @param initializer 初始器
	 */
	public Lazy(Supplier<T> initializer) {
		this(initializer, null, null);
	}

	/**
	 * 构建字段属性懒加载
	 * @param initializer 属性值初始化器
	 * @param dispose 内部销毁自动释放动作，内部销毁的时候会触发
	 */
	public Lazy(Supplier<T> initializer, Supplier<Object> dispose) {
		this(initializer, dispose, null);
	}

	/**
	 * 构建字段属性懒加载
	 * @param initializer 属性值初始化器
	 * @param dispose 内部销毁自动释放动作，内部销毁的时候会触发
	 * @param lock 访问线程锁
	 */
	public Lazy(Supplier<T> initializer, Supplier<Object> dispose, Object lock) {
		this.initializer = initializer;
		this.dispose = dispose;
		this.lock = lock == null ? this : lock;
	}

	/**
	 * 初始化属性值
	 */
	@Override
	public T get() {
		// Fast path without locking, which relies on value being volatile.
		if (value != SYMBOL.class) return (T) value;
		if (value == SYMBOL.class) {
			synchronized (lock) {
				if (value == SYMBOL.class) {
					// The initializer is dropped after use so it runs only once. After dispose the
					// value is null, so get returns null and does not initialize again.
					value = initializer.get();
					initializer = null;
				}
			}
		}
		return (T) value;
	}


	@Deprecated
	@Override
	public T getValue() {
		return get();
	}

	/**
	 * 判断内部字段属性是否已经初始化
	 */
	public boolean isInitialized() {
		return value != SYMBOL.class;
	}

	/**
	 * 字段属性已经销毁
	 */
	public boolean isDispose() {
		// True once the release action, value and initializer are all null, as they are after
		// dispose.
		return dispose == null && value == null && initializer == null;
	}

	/**
	 * 销毁字段属性，并执行dispose
	 */
	public void dispose() {
		if (dispose != null) {
			dispose.get();
			dispose = null;
		}
		value = null;
		initializer = null;
	}

	/**
	 * 未初始化标记符号
	 * 占位作用
	 */
	public static final class SYMBOL {
		private SYMBOL() {
		}
	}

}
