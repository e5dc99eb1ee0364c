/*
 * Builds the POST call that asks for a verification code to be sent to a phone number, sending a
 * constant key value and the given number as entity parameters.
 */
package com.valsaro.inputmethod.service.assist.http.request;

import com.valsaro.minebex.netlibrary.BaseRequest;
import com.valsaro.inputmethod.service.assist.http.BaseApiRequest;
import com.valsaro.inputmethod.service.assist.http.request.model.AuthCodeResponseInfo;

/**
 * 发送验证码请求
 */
final public class AuthCodeRequest extends BaseApiRequest<AuthCodeResponseInfo> {

    public AuthCodeRequest(String phoneNumber) {
        setApiMethod("minebex.bbinput.user.code.send");
        setRequestType(BaseRequest.HttpMethod.POST);
        mEntityParams.put("key", "quick_access");
        mEntityParams.put("tel", phoneNumber);
    }

}
