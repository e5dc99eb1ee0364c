package com.valsaro.inputmethod.service.assist.http.request.model.inputmoney;

import com.valsaro.inputmethod.service.assist.http.ApiResponse;

/**
 * 输入赚钱页数据请求结果
 */
public class InputMoneyResponseInfo extends ApiResponse<InputMoneyResponse> {
}
