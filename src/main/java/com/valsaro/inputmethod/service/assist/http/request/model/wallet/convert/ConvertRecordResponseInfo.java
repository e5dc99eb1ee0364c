/*
 * Binds ApiResponse to ConvertRecordResponse as the result type of ConvertRecordRequest.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.wallet.convert;

import com.valsaro.inputmethod.service.assist.http.ApiResponse;

public class ConvertRecordResponseInfo extends ApiResponse<ConvertRecordResponse> {
}
