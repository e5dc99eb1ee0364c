/*
 * IOException subtype for network failures, with a mutable statusCode field that defaults to zero.
 */
package com.valsaro.minebex.netlibrary;

import java.io.IOException;

public final class NetworkException extends IOException {

    public NetworkException() {
    }

    public NetworkException(String message) {
        super(message);
    }

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }

    public int statusCode = 0;

}
