package com.valsaro.inputmethod.service.assist.http.request.model.login;

import com.valsaro.inputmethod.service.assist.http.ApiResponse;

/**
 * 登录请求返回数据
 */
public class LoginResponseInfo extends ApiResponse<LoginResponse> {
}
