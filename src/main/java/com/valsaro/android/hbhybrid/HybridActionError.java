package com.valsaro.android.hbhybrid;

/**
 * The error a hybrid action hands back to the page as {code, message}.
 */
public class HybridActionError {

    public static final int CODE_FAILED = 1;
    public static final int CODE_INVALID_PARAM = 2;

    public int code;
    public String message;

    public HybridActionError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static HybridActionError getFailedError() {
        return new HybridActionError(CODE_FAILED, "failed");
    }

    public static HybridActionError getInvalidParamError(String param) {
        return new HybridActionError(CODE_INVALID_PARAM, "invalid param: " + param);
    }
}
