/*
 * Response type whose data payload is a single ShopNoticeInfo.
 */
package com.valsaro.inputmethod.service.assist.http.request.model;

import com.valsaro.inputmethod.service.assist.http.ApiResponse;

public class ShopNoticeResponseInfo extends ApiResponse<ShopNoticeInfo> {
}
