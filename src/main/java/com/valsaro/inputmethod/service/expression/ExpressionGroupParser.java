/*
 * Builds one ExpressionCategory from key/value fields: call prepare, then putField for each field,
 * then build to get the category. Only type and children are filled; name stays unset.
 */
package com.valsaro.inputmethod.service.expression;

import com.valsaro.common.parser.base.ProviderParser;
import com.valsaro.common.util.config.NumberUtils;
import com.valsaro.common.util.config.StringUtil;

import java.util.ArrayList;

public final class ExpressionGroupParser extends ProviderParser {
	private ExpressionCategory exp;

	@Override
	public final void prepare() {
		exp = new ExpressionCategory();
	}

	@Override
	public final boolean putField(String key, String value) {
		if (key.equalsIgnoreCase("type")) {
			exp.type = NumberUtils.parseInt(value);
		} else if (key.equalsIgnoreCase("size")) {
			// size 字段被接受但不保存
		} else if (key.equalsIgnoreCase("children")) {
			// Each code from the comma split is resolved through the provider in order; found
			// expressions are appended and misses are skipped. With no provider the key is still
			// accepted but children stays null, as it also does when nothing resolves.
			if (provider != null) {
				String[] codes = StringUtil.splitEscaped(value, ',');
				if (codes != null && codes.length > 0) {
					for (String code : codes) {
						// 2: 查询常用表情
						Object res = provider.handleError(2, code);
						if (res != null) {
							Expression e = (Expression) res;
							if (exp.children == null) {
								exp.children = new ArrayList<Expression>();
							}
							exp.children.add(e);
						}
					}
				}
			}
		} else {
			return false;
		}
		return true;
	}

	@Override
	public final Object build() {
		return exp;
	}
}
