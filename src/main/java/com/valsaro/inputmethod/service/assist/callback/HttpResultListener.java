/*
 * Result listener that also receives HTTP responses with an error code, a request id and a class.
 */
package com.valsaro.inputmethod.service.assist.callback;

import com.valsaro.inputmethod.service.assist.http.ApiResponse;

/**
 * http接口回调
 */
public interface HttpResultListener extends ResultListener {
    public void onHttpResult(ApiResponse response, int errcode, long requestId, Class cls);
}
