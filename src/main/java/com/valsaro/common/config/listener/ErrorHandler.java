package com.valsaro.common.config.listener;

/**
 * Turns a numeric message id and argument into an error object.
 */
public interface ErrorHandler {
    /**
     * @param msg      error message id
     * @param arg      error argument
     * @return Object of some class wrapping details on error
     */
    Object handleError(int msg, String arg);
}
