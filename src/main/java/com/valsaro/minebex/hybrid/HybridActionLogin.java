/*
 * Gives the page signed login parameters for the current user, sending the user to the login
 * screen first when there is no usable login. doAction either answers at once or starts
 * LoginInputActivity and registers for activity results; onActivityResult then answers the stored
 * callback by building the parameters again. context and callback are the state shared between the
 * two calls, and both are cleared once the result arrives.
 */
package com.valsaro.minebex.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.android.hbhybrid.LifeCycle;
import com.valsaro.android.hbhybrid.LifeCycleListener;
import com.valsaro.minebex.utils.SecurityUtils;
import com.valsaro.inputmethod.analyse.device.DeviceUtils;
import com.valsaro.inputmethod.service.assist.http.RequestParams;
import com.valsaro.inputmethod.service.assist.http.request.model.login.LoginResponse;
import com.valsaro.inputmethod.setting.view.account.LoginInputActivity;
import com.valsaro.inputmethod.webview.WebViewInputActivity;

import org.json.JSONObject;

/**
 * 登陆返回登陆参数
 */
public class HybridActionLogin implements HybridAction, LifeCycle.OnActivityResultListener {

    /**
     * Host context saved by doAction for the later onActivityResult.
     */
    private Context context;
    /**
     * Set only when a login screen was started; non-null means a result is still awaited.
     */
    private HybridActionCallback callback;

    /**
     * Returns null when the user is anonymous, lacks member or user info, has an empty session or
     * has a uid of zero or less.
     */
    private static String buildLoginParams(Context context) {
        WebViewInputActivity activity = (WebViewInputActivity) context;
        LoginResponse loginInfo = activity.getLoginInfo();
        if (loginInfo == null || loginInfo.isAnonLogin()
                || loginInfo.getUserMember() == null
                || loginInfo.getUserMember().getUserInfo() == null) {
            return null;
        }
        String session = loginInfo.getSession();
        if (TextUtils.isEmpty(session)) {
            return null;
        }
        long uid = loginInfo.getUserMember().getUserInfo().getUid();
        if (uid <= 0) {
            return null;
        }

        // The four values are collected so that buildQueryString(true) yields the text that gets
        // signed.
        RequestParams requestParams = new RequestParams();
        requestParams.addParam("session", session);
        // ts is in whole seconds, e.g. 12345678 ms becomes 12345.
        long ts = System.currentTimeMillis() / 1000L;
        requestParams.addParam("ts", String.valueOf(ts));
        String udid = DeviceUtils.getUdid(context);
        requestParams.addParam("udid", udid);
        requestParams.addParam("uid", String.valueOf(uid));

        // The output is JSON members without enclosing braces, e.g.
        // "session":"s","ts":12345,"udid":"d","uid":"7","sign":"x"; ts is a bare number while uid
        // is quoted.
        StringBuilder sb = new StringBuilder(128);
        sb.append("\"session\":\"").append(session).append("\",");
        sb.append("\"ts\":").append(ts).append(",");
        sb.append("\"udid\":\"").append(udid).append("\",");
        sb.append("\"uid\":\"").append(uid).append("\",");
        sb.append("\"sign\":\"").append(
                SecurityUtils.md5WithFlag(requestParams.buildQueryString(true), true));
        sb.append("\"");
        return sb.toString();
    }

    @Override
    public void doAction(JSONObject param, WebView view, Context context, HybridActionCallback callback) {
        this.context = context;
        String loginParams = buildLoginParams(context);
        // Usable login: the parameter string goes back at once and no state is kept.
        if (loginParams != null) {
            callback.actionDidFinish(null, loginParams);
        } else {
            this.callback = callback;
            Intent intent = new Intent();
            intent.setClass(context, LoginInputActivity.class);
            // Request code 1001 is what onActivityResult matches to recognise this result.
            intent.putExtra("key_source", 5);
            ((Activity) context).startActivityForResult(intent, 1001);
            // Without LifeCycleListener on the host no listener is added, so the stored callback
            // is never answered.
            if (context instanceof LifeCycleListener) {
                ((LifeCycleListener) context).addListener(this);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or with nothing awaited, are ignored.
        if (callback == null || requestCode != 1001) {
            return;
        }
        HybridActionCallback pending = callback;
        Context ctx = context;
        // Fields are cleared before answering, so a repeated result for 1001 is ignored.
        callback = null;
        context = null;
        if (ctx instanceof LifeCycleListener) {
            ((LifeCycleListener) ctx).removeListener(this);
        }
        if (resultCode == Activity.RESULT_OK) {
            // RESULT_OK rebuilds the parameters; if login still yields none, the result is null
            // with no error.
            pending.actionDidFinish(null, buildLoginParams(ctx));
        } else {
            pending.actionDidFinish(HybridActionError.getFailedError(), null);
        }
    }
}
