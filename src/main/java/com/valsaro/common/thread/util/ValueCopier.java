/*
 * Declares a generic copyOf for values of any type, plus reset.
 */
package com.valsaro.common.thread.util;

public interface ValueCopier {
	<V> V copyOf(V value);
	void reset();
}
