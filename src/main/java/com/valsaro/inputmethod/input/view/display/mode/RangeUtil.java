/*
 * True only for indexes 2 to 5 inclusive; 1 and 6 fail.
 */
package com.valsaro.inputmethod.input.view.display.mode;

public final class RangeUtil {

	/**
	 * 是否在指定下标范围内
	 */
	public static final boolean isInRange(int index) {
		return index >= 2 && index <= 5;
	}
}
