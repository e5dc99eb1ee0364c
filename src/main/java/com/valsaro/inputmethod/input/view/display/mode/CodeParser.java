/*
 * Parses a key code string without regard to case: an F prefix gives -(1000 + n), an M prefix
 * gives -n, and anything else parses as is, so "f12" gives -1012 and null gives 0.
 */
package com.valsaro.inputmethod.input.view.display.mode;

import java.util.Locale;

import com.valsaro.common.util.config.NumberUtils;

public final class CodeParser {

	public static int parseCode(String value) {
		int code = 0;
		if(value != null) {
			String tmp = value.toUpperCase(Locale.getDefault());
			if(tmp.startsWith("F")) {
				code = -(1000 + NumberUtils.parseInt(tmp.substring(1)));
			} else if(tmp.startsWith("M")) {
				code = -NumberUtils.parseInt(tmp.substring(1));
			} else {
				code = NumberUtils.parseInt(tmp);
			}
		}
		return code;
	}
}
