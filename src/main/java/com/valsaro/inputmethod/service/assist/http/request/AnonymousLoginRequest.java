/*
 * Builds a parameterless anonymous login call: the constructor names the API method and selects
 * POST, and the reply is parsed as LoginResponseInfo.
 */
package com.valsaro.inputmethod.service.assist.http.request;

import com.valsaro.minebex.netlibrary.BaseRequest;
import com.valsaro.inputmethod.service.assist.http.BaseApiRequest;
import com.valsaro.inputmethod.service.assist.http.request.model.login.LoginResponseInfo;

/**
 * 匿名登录请求
 */
public final class AnonymousLoginRequest extends BaseApiRequest<LoginResponseInfo> {

    public AnonymousLoginRequest() {
        setApiMethod("minebex.bbinput.anonymous.login");
        setRequestType(BaseRequest.HttpMethod.POST);
    }

}
