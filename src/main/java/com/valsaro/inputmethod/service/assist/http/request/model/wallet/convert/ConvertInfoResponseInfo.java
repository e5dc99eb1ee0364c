/*
 * Binds ApiResponse to ConvertInfoResponse as the result type of ConvertInfoRequest.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.wallet.convert;

import com.valsaro.inputmethod.service.assist.http.ApiResponse;

public class ConvertInfoResponseInfo extends ApiResponse<ConvertInfoResponse> {
}
