package com.valsaro.inputmethod.service.assist.http.request.model.invitation;

import com.valsaro.inputmethod.service.assist.http.ApiResponse;

/**
 * 绑定邀请人协议返回
 */
public class BindInviterResponseInfo extends ApiResponse<BindInviterResponse> {
}
