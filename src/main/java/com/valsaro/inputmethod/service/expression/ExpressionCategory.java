/*
 * Holds a named, typed category with its list of child expressions.
 */
package com.valsaro.inputmethod.service.expression;

import java.util.List;

public final class ExpressionCategory {
	public String name;

	public int type;

	public List<Expression> children;
}
