/*
 * Stores a value that can come from a supplier on first access. Subclasses can veto writes in
 * beforeChange and react to them in afterChange. set is synchronized on the instance.
 */
package com.fenretix.utils.property;

import com.fenretix.utils.function.Supplier;

/**
 * 如果直接继承该类，但没有单独维持对象引用，则不具备逻辑作用
 * 建议使用Delegates
 */

class ObservableProperty<T> implements Setter<T> {

	/**
	 * Static lock shared by all instances, used only for lazy initialization.
	 */
	private static final Object LOCK = new Object();

	private transient volatile Supplier<T> lazyValue;
	private transient volatile T value;

	public ObservableProperty(T value) {
		this.value = value;
	}

	public ObservableProperty(Supplier<T> lazyValue) {
		this.lazyValue = lazyValue;
	}

	@Override
	public T get() {
		if (lazyValue != null) {
			synchronized (LOCK) {
				if (lazyValue != null) {
					value = lazyValue.get();
					lazyValue = null;
				}
			}
		}
		return value;
	}

	/**
	 * @return true 允许写入
	 */
	public boolean beforeChange(T oldValue, T newValue) {
		return true;
	}

	@Override
	public synchronized void set(T newValue) {
		// Calling get forces lazy initialization, so oldValue is the real previous value passed to
		// both hooks.
		T oldValue = get();
		if (!beforeChange(oldValue, newValue)) return;
		value = newValue;
		afterChange(oldValue, newValue);
	}

	/**
	 * 成功写入
	 */
	public void afterChange(T oldValue, T newValue) {
	}
}
