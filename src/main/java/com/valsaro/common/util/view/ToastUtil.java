package com.valsaro.common.util.view;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast显示工具类
 * 
 */
public final class ToastUtil {

	/**
	 * 显示提示信息
	 * 
	 * @param context 活动
	 * @param toast 旧的Toast对象
	 * @param id 资源id
	 * @return 显示之前提示框对象
	 */
	public static Toast showToast(Context context, Toast toast, int id) {
		// Reusing the passed toast makes repeated calls replace its text; callers should keep the
		// returned toast for the next call.
		String message = context.getString(id);
		if (toast == null) {
			toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		} else {
			// Android低于3.0,消除之前的文本
			if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB) {
				// Build.VERSION.SDK is a string, hence the parse. Below Honeycomb the old toast is
				// cancelled before its text changes.
				toast.cancel();
			}
			toast.setText(message);
		}
		toast.show();
		return toast;
	}

	/**
	 * 显示提示信息
	 * 
	 * @param context 上下文
	 * @param id 资源id
	 * @param isLengthLong 是否长时间显示
	 */
	public static void showToastRes(Context context, int id,
			boolean isLengthLong) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, id,
				isLengthLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示提示信息
	 * 
	 * @param context 上下文
	 * @param charSeq 文本字符
	 * @param isLengthLong 是否长时间显示
	 */
	public static void showToastText(Context context, CharSequence charSeq,
			boolean isLengthLong) {
		// Empty text shows nothing.
		if (context == null || TextUtils.isEmpty(charSeq)) {
			return;
		}
		Toast toast = Toast.makeText(context, charSeq,
				isLengthLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		// Centered on screen, unlike showToastRes.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
}
