/*
 * Builds the get-inviter call, fixing its API method name and POST in the constructor; the reply
 * is parsed as GetInviterResponseInfo.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.invitation;

import com.valsaro.minebex.netlibrary.BaseRequest;
import com.valsaro.inputmethod.service.assist.http.BaseApiRequest;

/**
 * 获取邀请人信息协议
 */
public class GetInviterRequest extends BaseApiRequest<GetInviterResponseInfo> {

    public GetInviterRequest(){
        setApiMethod("bbinput.inviter.info.get");
        setRequestType(BaseRequest.HttpMethod.POST);
    }
}
