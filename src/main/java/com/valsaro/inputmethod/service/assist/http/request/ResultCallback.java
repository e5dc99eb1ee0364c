/*
 * Callback handed one ApiResponse subtype when a request result is ready.
 */
package com.valsaro.inputmethod.service.assist.http.request;

import com.valsaro.inputmethod.service.assist.http.ApiResponse;

/**
 * 结果数据回调的 interface
 */
public interface ResultCallback<T extends ApiResponse> {

    public void onResult(T t);

}
