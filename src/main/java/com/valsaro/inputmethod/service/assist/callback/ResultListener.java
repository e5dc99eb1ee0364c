/*
 * Callback that receives a category, an ApiResponse, an operation code and a request id.
 */
package com.valsaro.inputmethod.service.assist.callback;

import com.valsaro.inputmethod.service.assist.http.ApiResponse;

public interface ResultListener {
    void onResult(int category, ApiResponse result, int operation, long requestId);
}
