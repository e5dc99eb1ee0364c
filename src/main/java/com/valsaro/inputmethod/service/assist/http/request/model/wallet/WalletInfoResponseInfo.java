/*
 * Binds ApiResponse to WalletInfoResponse as the result type of GetWalletInfoRequest.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.wallet;

import com.valsaro.inputmethod.service.assist.http.ApiResponse;

public class WalletInfoResponseInfo extends ApiResponse<WalletInfoResponse> {
}
