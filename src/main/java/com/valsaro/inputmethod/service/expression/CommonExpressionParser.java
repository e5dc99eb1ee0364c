/*
 * Builds one Expression from key/value fields: prepare creates a fresh instance, putField fills it
 * using case-insensitive keys, and build hands back that same instance. Unknown keys return false,
 * and the image key asks the inherited provider to resolve a path.
 */
package com.valsaro.inputmethod.service.expression;

import android.text.TextUtils;

import com.valsaro.common.parser.base.ProviderParser;
import com.valsaro.common.util.config.NumberUtils;

public final class CommonExpressionParser extends ProviderParser {
	private Expression expression;

	@Override
	public final void prepare() {
		expression = new Expression();
	}

	@Override
	public final boolean putField(String key, String value) {
		if (key.equalsIgnoreCase("title")) {
			expression.title = value;
		} else if (key.equalsIgnoreCase("SRC")) {
			expression.src = value;
		} else if(key.equalsIgnoreCase("text") || key.equalsIgnoreCase("mapping")){
			expression.text = value;
		} else if (key.equalsIgnoreCase("code")) {
			// Comma-separated hex code points are joined into one string; each passes through
			// Character.toChars, so a point above 0xFFFF adds a surrogate pair of two chars.
			if (value.contains(",")) {
				StringBuilder sb = new StringBuilder();
				String[] codes = TextUtils.split(value, ",");
				if (codes != null) {
					for (String code : codes) {
						sb.append(String.valueOf(Character.toChars(NumberUtils.parseHex(code))));
					}
				}
				expression.unicode = sb.toString();
			} else {
				expression.unicode = String.valueOf(Character.toChars(NumberUtils.parseHex(value)));
			}
		} else if (key.equalsIgnoreCase("softbank")) {
			// The decimal value is narrowed to a single char, and an empty value stores null.
			expression.sbcode = TextUtils.isEmpty(value) ? null : String.valueOf((char) NumberUtils.parseInt(value));
		} else if(key.equalsIgnoreCase("preview_image")){
			expression.preview = value;
		} else if (key.equalsIgnoreCase("image")) {
			if(provider != null){
				// 3: 查询图片资源路径
				Object res = provider.handleError(3, value);
				if(res != null){
					// A resolved path replaces src, so it overrides an SRC field read earlier; a
					// null result keeps the old src.
					expression.src = (String)res;
				}
			}
		}else {
			return false;
		}

		return true;
	}

	@Override
	public final Object build() {
		return expression;
	}
}
