/*
 * Builds a parameterless POST call whose reply wraps a ShopNoticeInfo, the image URL and gif flag
 * of a notice poster.
 */
package com.valsaro.inputmethod.service.assist.http.request;

import com.valsaro.minebex.netlibrary.BaseRequest;
import com.valsaro.inputmethod.service.assist.http.BaseApiRequest;
import com.valsaro.inputmethod.service.assist.http.request.model.ShopNoticeResponseInfo;

public final class ShopNoticeRequest extends BaseApiRequest<ShopNoticeResponseInfo> {

    public ShopNoticeRequest() {
        setApiMethod("beidian.bbinput.poster.invite.get");
        setRequestType(BaseRequest.HttpMethod.POST);
    }
}
