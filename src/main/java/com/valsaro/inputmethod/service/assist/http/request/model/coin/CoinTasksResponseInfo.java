/*
 * Binds ApiResponse to CoinTasksResponse, so the payload type is recorded in the generic
 * superclass.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.coin;

import com.valsaro.inputmethod.service.assist.http.ApiResponse;

public class CoinTasksResponseInfo extends ApiResponse<CoinTasksResponse> {
}
