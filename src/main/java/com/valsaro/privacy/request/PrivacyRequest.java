/*
 * Describes the GET call that fetches the privacy reply, parsed as PrivacyBeanInfo, under a fixed
 * API method name. getUrl builds the address on every call, so it follows the current settings and
 * dialog listener.
 */
package com.valsaro.privacy.request;

import android.content.Context;
import android.net.Uri;

import com.valsaro.minebex.netlibrary.BaseRequest;
import com.valsaro.inputmethod.service.assist.http.BaseApiRequest;
import com.valsaro.inputmethod.service.assist.settings.AssistSettings;
import com.valsaro.privacy.PrivacyDialogManager;
import com.valsaro.privacy.PrivacyPolicyCache;
import com.valsaro.privacy.bean.PrivacyBeanInfo;

/**
 * 隐私协议内容接口
 */
public final class PrivacyRequest extends BaseApiRequest<PrivacyBeanInfo> {

    private Context context;

    public PrivacyRequest(Context context) {
        super();
        this.context = context;
        setRequestType(BaseRequest.HttpMethod.GET);
        setApiMethod("minebex.module.member.privacy.client.get");
    }

    @Override
    public final String getUrl() {
        String clientInfo = PrivacyPolicyCache.buildCommonParams(context);
        // The scheme is http when AssistSettings.isNativeHttp() is true, otherwise https.
        Uri.Builder builder = Uri.parse((AssistSettings.isNativeHttp() ? "http" : "https") + "://privacy-api.example/privacy/client").buildUpon();
        builder.appendQueryParameter("client_info", clientInfo);
        // A registered dialog listener adds preview=true to the query.
        if (PrivacyDialogManager.getInstance().listener != null) {
            builder.appendQueryParameter("preview", "true");
        }
        return builder.build().toString();
    }
}
