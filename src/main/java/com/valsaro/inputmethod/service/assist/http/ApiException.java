/*
 * An exception that carries a numeric error code, -1 when none is given. toString renders the
 * whole exception as JSON with the shared Gson instance instead of the usual class-and-message
 * text.
 */
package com.valsaro.inputmethod.service.assist.http;

import com.valsaro.common.util.config.GsonUtil;

public final class ApiException extends Exception {

    public ApiException(String detailMessage) {
        this(detailMessage, -1);
    }

    public ApiException(String detailMessage, int errorCode) {
        this(detailMessage, errorCode, (byte) 0);
    }

    private ApiException(String detailMessage, int errorCode, byte c) {
        super(detailMessage, null);
        this.errorCode = errorCode;
    }

    private final int errorCode;

    @Override
    public final String toString() {
        return GsonUtil.getGson().toJson(this);
    }
}
