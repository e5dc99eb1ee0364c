package com.valsaro.inputmethod.service.assist.http.request.model.invitation;

import com.valsaro.inputmethod.service.assist.http.ApiResponse;

/**
 * 获取邀请人信息协议返回
 */
public class GetInviterResponseInfo extends ApiResponse<GetInviterResponse> {
}
