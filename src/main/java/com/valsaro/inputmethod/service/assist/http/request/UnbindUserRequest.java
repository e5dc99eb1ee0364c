/*
 * Builds a POST call that unbinds the account of one bind type, read from an
 * UnbindUserRequestInfo, and reads back only the common response.
 */
package com.valsaro.inputmethod.service.assist.http.request;

import com.valsaro.minebex.netlibrary.BaseRequest;
import com.valsaro.inputmethod.service.assist.http.BaseApiRequest;
import com.valsaro.inputmethod.service.assist.http.request.model.CommonResponseInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.login.UnbindUserRequestInfo;

/**
 * 解绑用户的请求
 */
public final class UnbindUserRequest extends BaseApiRequest<CommonResponseInfo> {

    public UnbindUserRequest(UnbindUserRequestInfo unbindUserInfo) {
        setApiMethod("bbinput.user.unbind");
        setRequestType(BaseRequest.HttpMethod.POST);
        // The key here is camel-case bindType, unlike bind_type in the bind request.
        mEntityParams.put("bindType", unbindUserInfo.getBindType());
    }
}
