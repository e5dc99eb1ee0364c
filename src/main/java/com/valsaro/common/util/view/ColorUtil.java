/*
 * Formats a colour int as eight lowercase hex digits in alpha, red, green, blue order.
 */
package com.valsaro.common.util.view;

import android.graphics.Color;

/**
 * 颜色工具类
 */
public final class ColorUtil {

	/**
	 * 将颜色转换为aarrggbb格式的十六进制字符串
	 */
	public static String toHexString(int color) {
		String alpha = Integer.toHexString(Color.alpha(color));
		// Each channel is 0 to 255, so one leading zero pads it to two digits. For example,
		// 0x0AFF0080 gives "0aff0080".
		if (alpha.length() < 2) {
			alpha = "0" + alpha;
		}
		String red = Integer.toHexString(Color.red(color));
		if (red.length() < 2) {
			red = "0" + red;
		}
		String green = Integer.toHexString(Color.green(color));
		if (green.length() < 2) {
			green = "0" + green;
		}
		String blue = Integer.toHexString(Color.blue(color));
		if (blue.length() < 2) {
			blue = "0" + blue;
		}
		return alpha + red + green + blue;
	}

}
