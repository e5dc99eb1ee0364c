/*
 * Builds a parameterless POST call that logs the member out and reads the reply as
 * CommonResponseInfo.
 */
package com.valsaro.inputmethod.service.assist.http.request;

import com.valsaro.minebex.netlibrary.BaseRequest;
import com.valsaro.inputmethod.service.assist.http.BaseApiRequest;
import com.valsaro.inputmethod.service.assist.http.request.model.CommonResponseInfo;

/**
 * 注销请求
 */
public final class LogoutRequest extends BaseApiRequest<CommonResponseInfo> {

    public LogoutRequest() {
        setApiMethod("minebex.bbinput.member.logout");
        setRequestType(BaseRequest.HttpMethod.POST);
    }

}
