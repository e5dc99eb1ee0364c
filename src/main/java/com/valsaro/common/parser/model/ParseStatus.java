/*
 * Collects parse flags by OR-ing them into one bit set.
 */
package com.valsaro.common.parser.model;

public final class ParseStatus {

	public int bits = 0;

	public final void addFlag(int flag) {
		bits |= flag;
	}
}
