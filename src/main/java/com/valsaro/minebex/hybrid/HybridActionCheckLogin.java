/*
 * Tells the page whether a real user is logged in by reading the host activity's login info.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.inputmethod.service.assist.http.request.model.login.LoginResponse;
import com.valsaro.inputmethod.webview.WebViewInputActivity;

import org.json.JSONObject;

//获取用户登录状态
public class HybridActionCheckLogin implements HybridAction {

    @Override
    public void doAction(JSONObject param, WebView view, Context context,
                         HybridActionCallback callback) {
        WebViewInputActivity activity = (WebViewInputActivity)context;
        LoginResponse loginInfo = activity.getLoginInfo();
        // True only when login info exists and is not an anonymous login; no login info gives
        // false.
        boolean isLogin = loginInfo != null && !loginInfo.isAnonLogin();
        // The boolean itself is the result and no error is ever passed.
        callback.actionDidFinish(null, isLogin);
    }
}
