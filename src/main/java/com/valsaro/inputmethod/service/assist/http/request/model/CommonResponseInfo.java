package com.valsaro.inputmethod.service.assist.http.request.model;

import com.valsaro.inputmethod.service.assist.http.ApiResponse;

/**
 * 不需要data字段的网络请求结果
 */
public class CommonResponseInfo extends ApiResponse{
}
