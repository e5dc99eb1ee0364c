/*
 * Turns off pull-to-refresh in the host on the page's request and acknowledges with no result.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.inputmethod.menu.MenuActionCallback;

import org.json.JSONObject;

//禁用下拉刷新
public class HybridActionDisablePullToRefresh implements HybridAction {

    @Override
    public void doAction(JSONObject param, WebView view, Context context,
                         HybridActionCallback callback) {
        // The host must implement MenuActionCallback; otherwise the failed error comes back and
        // refresh is left as it was.
        if (context instanceof MenuActionCallback) {
            ((MenuActionCallback)context).disablePullToRefresh();
            callback.actionDidFinish(null, null);
        } else {
            callback.actionDidFinish(HybridActionError.getFailedError(), null);
        }
    }

}
