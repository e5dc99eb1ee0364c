/*
 * Binds ApiResponse to GetCoinDetailListResponse as the concrete result type of the earning list
 * request.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.wallet;

import com.valsaro.inputmethod.service.assist.http.ApiResponse;

public class GetCoinDetailListResponseInfo extends ApiResponse<GetCoinDetailListResponse> {
}
