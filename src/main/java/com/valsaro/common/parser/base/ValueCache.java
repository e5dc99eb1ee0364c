/*
 * Holds parsed objects keyed first by path, then by field.
 */
package com.valsaro.common.parser.base;

import java.util.HashMap;

public final class ValueCache {

	public HashMap<String, HashMap<String, Object>> entries;

	public ValueCache() {
		entries = new HashMap<String, HashMap<String, Object>>();
	}

}
