/*
 * Fixes ApiResponse's type argument to OperateCoinTasksResponse, keeping that type readable by
 * reflection.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.coin;

import com.valsaro.inputmethod.service.assist.http.ApiResponse;

public class OperateCoinTasksResponseInfo extends ApiResponse<OperateCoinTasksResponse> {
}
