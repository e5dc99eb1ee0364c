package com.valsaro.inputmethod.service.assist.http.request.model;

import com.valsaro.inputmethod.service.assist.http.ApiResponse;

/**
 * 获取验证码请求的返回
 */
public class AuthCodeResponseInfo extends ApiResponse{
}
