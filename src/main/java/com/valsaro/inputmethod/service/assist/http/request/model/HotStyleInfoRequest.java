/*
 * Builds a parameterless POST call that fetches the current hot style, parsed as
 * HotStyleResponseInfo; it sits in the model package but is a request like the others.
 */
package com.valsaro.inputmethod.service.assist.http.request.model;

import com.valsaro.minebex.netlibrary.BaseRequest;
import com.valsaro.inputmethod.service.assist.http.BaseApiRequest;
import com.valsaro.inputmethod.service.assist.http.request.model.hotstyle.HotStyleResponseInfo;

/**
 * 获取当前热门风格
 */
public class HotStyleInfoRequest extends BaseApiRequest<HotStyleResponseInfo> {

    private static final String TAG = "ShareInfoRequest";

    public HotStyleInfoRequest() {
        setApiMethod("bbinput.beidian.hotstyle.get");
        setRequestType(BaseRequest.HttpMethod.POST);
    }
}
