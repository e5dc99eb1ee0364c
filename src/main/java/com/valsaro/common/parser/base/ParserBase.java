/*
 * Turns one entry's field-value map into an object: onParsed calls prepare to reset state, passes
 * each pair to putField, then returns build's result. This base ignores the error handler and the
 * preLoad map.
 */
package com.valsaro.common.parser.base;

import com.valsaro.common.config.listener.ErrorHandler;
import com.valsaro.common.config.listener.ParseCallback;

import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;

public abstract class ParserBase<E> implements ParseCallback<E> {

	@Override
	public void setErrorHandler(ErrorHandler provider) {
	}

	@Override
	public E onParsed(HashMap<String, String> values, HashMap<String, String> preLoad) {
		parse(values);
		return build();
	}

	protected void parse(HashMap<String, String> values) {
		prepare();
		fillValues(values);
	}

	protected abstract boolean putField(String key, String value);

	protected abstract E build();

	protected abstract void prepare();

	public final boolean fillValues(HashMap<String, String> data) {
		// Null or empty input leaves fields as prepare set them; putField's result is ignored, so
		// this returns true in every case.
		if (data == null || data.size() <= 0) {
			return true;
		}
		Set<Entry<String, String>> entries = data.entrySet();
		for (Entry<String, String> entry : entries) {
			putField(entry.getKey(), entry.getValue());
		}
		return true;
	}
}
