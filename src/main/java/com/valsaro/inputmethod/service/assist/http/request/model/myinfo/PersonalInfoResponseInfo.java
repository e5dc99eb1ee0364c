/*
 * Wraps PersonalInfoResponse as the data of an ApiResponse.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.myinfo;

import com.valsaro.inputmethod.service.assist.http.ApiResponse;

public class PersonalInfoResponseInfo extends ApiResponse<PersonalInfoResponse> {
}
