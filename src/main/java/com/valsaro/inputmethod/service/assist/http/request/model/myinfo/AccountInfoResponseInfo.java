/*
 * Wraps AccountInfoResponse as the data of an ApiResponse, which is the reply type of
 * AccountInfoRequest.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.myinfo;

import com.valsaro.inputmethod.service.assist.http.ApiResponse;

public class AccountInfoResponseInfo extends ApiResponse<AccountInfoResponse> {
}
