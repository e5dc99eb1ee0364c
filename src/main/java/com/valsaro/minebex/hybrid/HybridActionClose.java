/*
 * Finishes the host activity on the page's request and acknowledges with an empty result.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.inputmethod.setting.view.base.BaseInputActivity;

import org.json.JSONObject;

// 关闭当前浏览器Activity
public class HybridActionClose implements HybridAction {

    @Override
    public void doAction(JSONObject param, WebView view, Context context, HybridActionCallback callback) {
        // finish is called before the callback; a context that is not a BaseInputActivity stays
        // open and gets the failed error.
        if (context instanceof BaseInputActivity) {
            ((BaseInputActivity)context).finish();
            callback.actionDidFinish(null, null);
        } else {
            callback.actionDidFinish(HybridActionError.getFailedError(), null);
        }
    }
}
