/*
 * Pairs a title with the list of expressions shown under it.
 */
package com.valsaro.inputmethod.service.expression;

import java.util.List;

public final class ExpressionGroup {
	public String title;

	public List<Expression> expressions;
}
