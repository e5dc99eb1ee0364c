/*
 * Binds ApiResponse to ExpressionNetInfo, so each response carries one page of expression items.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.expression;

import com.valsaro.inputmethod.service.assist.http.ApiResponse;

public class ExpressionResponseInfo extends ApiResponse<ExpressionNetInfo> {
}
