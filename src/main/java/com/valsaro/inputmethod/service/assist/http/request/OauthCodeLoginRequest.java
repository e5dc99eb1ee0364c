/*
 * Builds a POST login by authorization code, where the token is supplied afterwards through
 * setToken, which returns the same request so calls chain, e.g. new
 * OauthCodeLoginRequest().setToken(t).
 */
package com.valsaro.inputmethod.service.assist.http.request;

import com.valsaro.minebex.netlibrary.BaseRequest;
import com.valsaro.inputmethod.service.assist.http.BaseApiRequest;
import com.valsaro.inputmethod.service.assist.http.request.model.login.LoginResponseInfo;

/**
 * 授权码登录请求
 */
public final class OauthCodeLoginRequest extends BaseApiRequest<LoginResponseInfo> {

    public OauthCodeLoginRequest() {
        setApiMethod("bbinput.oauth.code.login");
        setRequestType(BaseRequest.HttpMethod.POST);
    }

    public final OauthCodeLoginRequest setToken(String token) {
        mEntityParams.put("token", token);
        return this;
    }

}
