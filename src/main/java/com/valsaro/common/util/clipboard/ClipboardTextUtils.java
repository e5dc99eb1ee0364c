/*
 * Copies text to the clipboard through the older android.text.ClipboardManager setText call, and
 * any exception is silently ignored.
 */
package com.valsaro.common.util.clipboard;

import android.content.Context;
import android.text.ClipboardManager;

public final class ClipboardTextUtils {
	
	public static void copyText(Context mContext, String text) {
		try {
			ClipboardManager myClipboard = (ClipboardManager) mContext
					.getSystemService(Context.CLIPBOARD_SERVICE);
			myClipboard.setText(text);
		} catch (Exception e) {
		}
	}
}
