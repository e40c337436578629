/*
 * Read-only accessor. The deprecated getValue returns null unless an implementation overrides it.
 */
package com.fenretix.utils.property;

public interface Getter<T> {

	/**
	 * 获取属性真实值
	 */
	T get();

	/**
	 * 获取属性真实值
	 */
	@Deprecated
	default T getValue() {
		return null;
	}
}
