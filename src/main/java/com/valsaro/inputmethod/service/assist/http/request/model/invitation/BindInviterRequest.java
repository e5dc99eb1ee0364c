/*
 * Builds the bind-inviter call. The constructor fixes the API method name and POST, and the reply
 * is parsed as BindInviterResponseInfo.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.invitation;

import com.valsaro.minebex.netlibrary.BaseRequest;
import com.valsaro.inputmethod.service.assist.http.BaseApiRequest;

/**
 * 绑定邀请人协议
 */
public class BindInviterRequest extends BaseApiRequest<BindInviterResponseInfo> {
    public BindInviterRequest(){
        setApiMethod("bbinput.fill.invite.code");
        setRequestType(BaseRequest.HttpMethod.POST);
    }
}
