/*
 * Runs the same parse sequence as its base but keeps the error handler it is given, so subclasses
 * can resolve other values while filling fields.
 */
package com.valsaro.common.parser.base;

import com.valsaro.common.config.listener.ErrorHandler;

import java.util.HashMap;

public abstract class ProviderParser<E> extends ParserBase<E> {
	protected ErrorHandler provider;

	@Override
	public final void setErrorHandler(ErrorHandler provider) {
		// ConfigLoader sets this before each onParsed call.
		this.provider = provider;
	}

	@Override
	public E onParsed(HashMap<String, String> values, HashMap<String, String> preLoad) {
		parse(values);
		return build();
	}

	@Override
	protected abstract boolean putField(String key, String value);

	@Override
	protected abstract E build();

	@Override
	public abstract void prepare();

}
