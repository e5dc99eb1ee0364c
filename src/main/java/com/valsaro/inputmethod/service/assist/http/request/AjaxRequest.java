/*
 * Request type bound to AjaxResponseInfo responses; it sets no API method, HTTP method or
 * parameters itself.
 */
package com.valsaro.inputmethod.service.assist.http.request;

import com.valsaro.inputmethod.service.assist.http.BaseApiRequest;
import com.valsaro.inputmethod.service.assist.http.request.model.AjaxResponseInfo;

public class AjaxRequest extends BaseApiRequest<AjaxResponseInfo> {
}
