/*
 * Decides by package name whether an app gets expression support, and picks the message to show
 * when it does not.
 */
package com.valsaro.inputmethod.service.expression;

import android.text.TextUtils;

import com.valsaro.inputx.R;

public final class ExpressionSupport {
	private static final String[] supportedPackages = {"com.tencent.mm", "com.sina.weibo", "com.tencent.mobileqq", "com.qzone", "com.immomo.momo", "com.whatsapp",
			"com.tencent.mobileqqi", "com.tencent.qqlite"};

	/**
	 * Returns 10 for the seven names listed and 9 for every other name, including null or empty.
	 */
	public static final int getSupportCode(String packagename){
		if(TextUtils.isEmpty(packagename)) return 9;
		if(packagename.equals("com.tencent.mobileqq")
            || packagename.equals("com.tencent.qqlite")
            || packagename.equals("com.sina.weibo")
            || packagename.equals("com.whatsapp")
            || packagename.equals("com.immomo.momo")
            || packagename.equals("com.qzone")
            || packagename.equals("com.tencent.mm")){
			return 10;
		}
		return 9;
	}

	/**
	 * Checks the eight-entry list, which holds one name that getSupportCode does not check, so
	 * that name counts as supported here yet gets code 9.
	 */
	public static final boolean isSupportedPackage(String packName){
		if(TextUtils.isEmpty(packName)) return false;
		for(String s : supportedPackages){
			if(s.equals(packName)) return true;
		}

		return false;
	}

	/**
	 * Codes 2 and 3 get their own messages; 0, 1 and every other code get the generic one.
	 */
	public static int getUnsupportedMessageId(int code){
		switch(code){
		case 0:
		case 1:
			return R.string.expression_nosupport;
		case 2:
			return R.string.expression_nosupport_qq;
		case 3:
			return R.string.expression_nosupport_weixin;
		}
		return R.string.expression_nosupport;
	}
}
