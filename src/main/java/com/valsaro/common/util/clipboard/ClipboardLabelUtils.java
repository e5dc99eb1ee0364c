/*
 * Puts text on the system clipboard as a plain-text ClipData under a caller-given label, printing
 * and swallowing any failure.
 */
package com.valsaro.common.util.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public final class ClipboardLabelUtils {
	
	public static void copyLabeledText(Context mContext, String text, String label) {
		try {
			ClipboardManager myClipboard = (ClipboardManager) mContext
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// The label is the user-visible description of the clip, and text is its content.
			ClipData clip = ClipData.newPlainText(label, text);
			myClipboard.setPrimaryClip(clip);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
