/*
 * Works like Lazy, but the initializer and release action may throw checked exceptions. A failure
 * in the initializer is rethrown wrapped in IllegalArgumentException. A failure in the release
 * action is only printed.
 */
package com.fenretix.utils.property;

import com.fenretix.utils.annotation.Description;
import com.fenretix.utils.function.SupplierOrThrows;

/**
 * 支持异常的Lazy
 */

@Description(lines = {
	"字段属性懒加载",
	"与Lazy一样，但是增加了异常抛出处理",
	"当字段属性触发Getter的时候才会被实例"
})
public final class LazyOrThrows<T> implements Getter<T> {
	// 线程同步锁
	private final Object lock;
	// 属性值初始化器
	private volatile SupplierOrThrows<T> initializer;
	// 内部销毁自动释放动作
	private SupplierOrThrows<Object> dispose;
	// 内部属性真实值
	private volatile Object value = SYMBOL.class;

	/**
	 * 构建字段属性懒加载
	 * @param initializer 初始器
	 */
	public LazyOrThrows(SupplierOrThrows<T> initializer) {
		this(initializer, null, null);
	}

	/**
	 * 构建字段属性懒加载
	 * @param initializer 属性值初始化器
	 * @param dispose 内部销毁自动释放动作，内部销毁的时候会触发
	 */
	public LazyOrThrows(SupplierOrThrows<T> initializer, SupplierOrThrows<Object> dispose) {
		this(initializer, dispose, null);
	}

	/**
	 * 构建字段属性懒加载
	 * @param initializer 属性值初始化器
	 * @param dispose 内部销毁自动释放动作，内部销毁的时候会触发
	 * @param lock 访问线程锁
	 */
	public LazyOrThrows(SupplierOrThrows<T> initializer, SupplierOrThrows<Object> dispose, Object lock) {
		this.initializer = initializer;
		this.dispose = dispose;
		this.lock = lock == null ? this : lock;
	}

	/**
	 * 初始化属性值
	 */
	@Override
	public T get() {
		if (value != SYMBOL.class) return (T) value;
		if (value == SYMBOL.class) {
			synchronized (lock) {
				if (value == SYMBOL.class) {
					try {
						value = initializer.get();
					} catch (Exception e) {
						// Checked and unchecked failures both come out as
						// IllegalArgumentException, with the original as its cause.
						throw new IllegalArgumentException(e);
					} finally {
						// The initializer is cleared even when it throws, so it is attempted only
						// once.
						initializer = null;
					}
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
		return dispose == null && value == null && initializer == null;
	}

	/**
	 * 销毁字段属性，并执行dispose
	 */
	public void dispose() {
		try {
			if (dispose != null) {
				dispose.get();
				// If dispose.get() throws, this line is skipped and the action stays set, so
				// isDispose stays false and a later dispose tries it again.
				dispose = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The value and initializer are cleared whether or not the release action succeeded.
			value = null;
			initializer = null;
		}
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
