/*
 * Builds a POST call that binds an account by copying the token and bind type out of a
 * BindUserRequestInfo into the entity parameters, with the reply read as CommonResponseInfo.
 */
package com.valsaro.inputmethod.service.assist.http.request;

import com.valsaro.minebex.netlibrary.BaseRequest;
import com.valsaro.inputmethod.service.assist.http.BaseApiRequest;
import com.valsaro.inputmethod.service.assist.http.request.model.CommonResponseInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.login.BindUserRequestInfo;

/**
 * 绑定用户的请求
 */
public final class BindUserRequest extends BaseApiRequest<CommonResponseInfo> {

    /**
     * bindUserInfo must be non-null, since both of its getters are called here.
     */
    public BindUserRequest(BindUserRequestInfo bindUserInfo) {
        setApiMethod("minebex.bbinput.member.bind");
        setRequestType(BaseRequest.HttpMethod.POST);
        mEntityParams.put("token", bindUserInfo.getToken());
        mEntityParams.put("bind_type", bindUserInfo.getBindType());
    }
}
