/*
 * Adds a write operation to Getter. The deprecated setValue does nothing unless an implementation
 * overrides it.
 */
package com.fenretix.utils.property;

public interface Setter<T> extends Getter<T> {

	void set(T value);

	@Deprecated
	default void setValue(T value){

	};
}
