package com.valsaro.inputmethod.service.assist.http.request.model;

import com.valsaro.inputmethod.service.assist.http.ApiResponse;

/**
 * 获取分享信息请求的返回
 */
public class ShareResponseInfo extends ApiResponse<ShareInfo> {

}
