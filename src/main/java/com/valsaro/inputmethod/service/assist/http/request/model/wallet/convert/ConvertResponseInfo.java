/*
 * Binds ApiResponse to ConvertResponse as the result type of ConvertRequest.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.wallet.convert;

import com.valsaro.inputmethod.service.assist.http.ApiResponse;

public class ConvertResponseInfo extends ApiResponse<ConvertResponse> {

}
