/*
 * Clears the host activity's login status on the page's request and reports completion with no
 * result.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.inputmethod.webview.WebViewInputActivity;

import org.json.JSONObject;

//退出登录
public class HybridActionClearLoginStatus implements HybridAction {

    @Override
    public void doAction(JSONObject param, WebView view, Context context,
                         HybridActionCallback callback) {
        // Only a WebViewInputActivity can clear login status; any other context gets the failed
        // error and nothing is cleared.
        if (context instanceof WebViewInputActivity) {
            ((WebViewInputActivity) context).clearLoginStatus();
            callback.actionDidFinish(null, null);
        } else {
            callback.actionDidFinish(HybridActionError.getFailedError(), null);
        }
    }
}
