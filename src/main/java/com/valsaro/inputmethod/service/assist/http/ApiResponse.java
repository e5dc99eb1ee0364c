/*
 * A generic response envelope that Gson fills from JSON; the alternate names also accept err_code,
 * error_msg and err_msg. The factory builds a ready-made failure with code 801702 and a message
 * meaning "no network at the moment".
 */
package com.valsaro.inputmethod.service.assist.http;

import com.google.gson.annotations.SerializedName;

public class ApiResponse<T> {
    @SerializedName(value = "code", alternate = { "err_code" })
    public int code;
    @SerializedName(value = "message", alternate = { "error_msg", "err_msg" })
    public String message;
    @SerializedName("success")
    public boolean success;
    @SerializedName("data")
    public T data;

    public static ApiResponse createNoNetworkErrorResponse() {
        ApiResponse response = new ApiResponse();
        response.code = 801702;
        response.success = false;
        response.message = "当前无网络";
        return response;
    }
}
