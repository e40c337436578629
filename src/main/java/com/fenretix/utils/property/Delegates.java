/*
 * Exposes an ObservableProperty as a Setter. Each constructor builds an anonymous subclass of it.
 * Its beforeChange uses the supplied vetoable, where true allows the write, or the default that
 * always allows. Its afterChange passes the old and new values to the observable when one is
 * given. set goes through ObservableProperty.set, which reads the current value, asks
 * beforeChange, stores the new value and then notifies. get reads the value and, in the Supplier
 * form, computes it on first use.
 */
package com.fenretix.utils.property;

import com.fenretix.utils.annotation.Description;
import com.fenretix.utils.function.Consumer1;
import com.fenretix.utils.function.Function1;
import com.fenretix.utils.function.Supplier;

/**
 * 字段属性Setter选择处理器
 * 可以在字段写入前/后进行额外逻辑处理
 * 写入前：根据条件可允许/拒绝写入
 * 写入后：写入后根据条件可以触发其它逻辑
 */

@Description(lines = {
	"字段属性Setter选择处理器",
	"可以在字段写入前/后进行额外逻辑处理",
	"写入前：根据条件可允许/拒绝写入",
	"写入后：写入后根据条件可以触发其它逻辑"
})
public class Delegates<T> implements Setter<T> {

	// The only state; every get and set goes through this property.
	private final ObservableProperty<T> observableProperty;

	/**
	 * 构建字段属性Setter选择处理器
	 * @param initialValue 初始值
	 */
	public Delegates(T initialValue) {
		this(initialValue, (Function1<T, T, Boolean>) null, (Consumer1<T, T>) null);
	}

	/**
	 * 构建字段属性Setter选择处理器
	 * @param initialValue 初始值
	 * @param observable 字段变更监听(afterChange观察者)
	 */
	public Delegates(T initialValue, Consumer1<T, T> observable) {
		this(initialValue, (Function1<T, T, Boolean>) null, observable);
	}

	/**
	 * 构建字段属性Setter选择处理器
	 * @param initialValue 初始值
	 * @param vetoable 写入条件仲裁器(beforeChange拦截器)
	 */
	public Delegates(T initialValue, Function1<T, T, Boolean> vetoable) {
		this(initialValue, vetoable, null);
	}

	/**
	 * 构建字段属性Setter选择处理器
	 * @param initialValue 初始值
	 * @param vetoable 写入条件仲裁器(beforeChange拦截器)
	 * @param observable 字段变更监听(afterChange观察者)
	 */
	public Delegates(T initialValue, final Function1<T, T, Boolean> vetoable, final Consumer1<T, T> observable) {
		this.observableProperty = new ObservableProperty<T>(initialValue) {
			/**
			 * @return 返回true允许写入
			 */
			@Override
			public boolean beforeChange(T oldValue, T newValue) {
				// Returning false makes set keep the old value and skip afterChange.
				return vetoable != null ? vetoable.apply(oldValue, newValue) : super.beforeChange(oldValue, newValue);
			}

			/**
			 * 写入成功【值变更逻辑在这里】
			 */
			@Override
			public void afterChange(T oldValue, T newValue) {
				if (observable != null) observable.accept(oldValue, newValue);
				else super.afterChange(oldValue, newValue);
			}
		};
	}

	/**
	 * 构建字段属性Setter选择处理器
	 * @param lazyValue Lambda初始值获取器
	 * @param vetoable 写入条件仲裁器(beforeChange拦截器)
	 * @param observable 字段变更监听(afterChange观察者)
	 */
	public Delegates(final Supplier<T> lazyValue, final Function1<T, T, Boolean> vetoable, final Consumer1<T, T> observable) {
		// The supplier is required here; it is not called until the first get or set.
		if (lazyValue == null)
			throw new NullPointerException("initialValue cannot be 'null'.");
		this.observableProperty = new ObservableProperty<T>(lazyValue) {

			@Override
			public boolean beforeChange(T oldValue, T newValue) {
				return vetoable != null ? vetoable.apply(oldValue, newValue) : super.beforeChange(oldValue, newValue);
			}

			@Override
			public void afterChange(T oldValue, T newValue) {
				if (observable != null) observable.accept(oldValue, newValue);
				else super.afterChange(oldValue, newValue);
			}
		};
	}

	@Override
	public T get() {
		return this.observableProperty.get();
	}

	@Deprecated
	@Override
	public T getValue() {
		return get();
	}

	@Override
	public void set(T value) {
		this.observableProperty.set(value);
	}

	@Deprecated
	@Override
	public void setValue(T value) {
		set(value);
	}

}
