/*
 * An IOException that is also a Gson model for a reply's err_code and success fields.
 */
package com.valsaro.minebex.network;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;

/**
 * API 调用异常
 */
public class ApiException extends IOException {
    @SerializedName("err_code")
    public String errCode;
    @SerializedName("success")
    public boolean success = true;
}
