package com.valsaro.inputmethod.service.assist.http.request.model;

import com.valsaro.inputmethod.service.assist.http.ApiResponse;

/**
 * 返回AjaxRequest 网络请求的结果
 */
public class AjaxResponseInfo extends ApiResponse<Object> {
}
