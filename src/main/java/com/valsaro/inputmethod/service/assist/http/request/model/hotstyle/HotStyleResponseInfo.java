package com.valsaro.inputmethod.service.assist.http.request.model.hotstyle;

import com.valsaro.inputmethod.service.assist.http.ApiResponse;

/**
 * 热门样式请求返回数据
 */
public class HotStyleResponseInfo extends ApiResponse<HotStyleInfo> {
}
