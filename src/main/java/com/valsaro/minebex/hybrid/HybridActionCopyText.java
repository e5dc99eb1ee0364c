/*
 * Copies page-supplied text to the system clipboard as a plain-text clip and reports true.
 */
package com.valsaro.minebex.hybrid;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;

import org.json.JSONObject;

//复制文本到剪贴板
public class HybridActionCopyText implements HybridAction {

    @Override
    public void doAction(JSONObject param, WebView view, Context context, HybridActionCallback callback) {
        String text = param.optString("text");

        // An empty or absent text copies nothing and finishes with the failed error.
        if (!TextUtils.isEmpty(text)) {
            ClipboardManager mClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip label is fixed as Label whatever the text is.
            ClipData clip = ClipData.newPlainText("Label", text);
            mClipboard.setPrimaryClip(clip);
            callback.actionDidFinish(null, true);
        } else {
            callback.actionDidFinish(HybridActionError.getFailedError(), null);
        }
    }
}
