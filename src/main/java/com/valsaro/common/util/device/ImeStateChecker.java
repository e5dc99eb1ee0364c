/*
 * Reports whether this app's input method is the system default (2), enabled (1), or neither or
 * undeterminable (0). It finds the package's entry among the installed input methods and compares
 * it with the secure default setting and then with the enabled list.
 */
package com.valsaro.common.util.device;

import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

/**
 * 输入法状态监测工具类。
 */
public final class ImeStateChecker {

	public static final int ONLY_INSTALL = 0;

	public static final int IN_USE = 2;

	/**
	 * @return 2 表示当前为默认输入法，1 表示已启用，0 表示未启用或无法获取
	 */
	public static int getState(Context context) {
		return queryInputMethodStatus(context, context.getPackageName());
	}

	private static int queryInputMethodStatus(Context context,
			String targetPackageName) {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMethodManager == null) {
				return 0;
			}
			List<InputMethodInfo> infoList = inputMethodManager
					.getInputMethodList();
			if (infoList == null || infoList.isEmpty()) {
				return 0;
			}
			InputMethodInfo targetInfo = null;
			// Only the package's first listed input method is kept, and only its ID is compared
			// with the default.
			for (InputMethodInfo item : infoList) {
				if (targetPackageName.equals(item.getPackageName())) {
					targetInfo = item;
					break;
				}
			}
			if (targetInfo == null) {
				return 0;
			}

			String targetInputMethod = Settings.Secure.getString(context
					.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
			// DEFAULT_INPUT_METHOD holds the selected method's ID, in the same form that
			// InputMethodInfo.getId returns.
			if (targetInputMethod != null
					&& targetInputMethod.equals(targetInfo.getId())) {
				return 2;
			}
			List<InputMethodInfo> enabledInfoList = inputMethodManager
					.getEnabledInputMethodList();
			// Here any enabled method from the package counts, not just the first one.
			for (InputMethodInfo item : enabledInfoList) {
				if (targetPackageName.equals(item.getPackageName())) {
					return 1;
				}
			}
			return 0;
		} catch (Exception e) {
		}
		return 0;
	}

}
