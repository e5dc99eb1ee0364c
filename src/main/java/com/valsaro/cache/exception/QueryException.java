/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.valsaro.cache.exception;

/**
 * 查询异常
 *
 */
public final class QueryException extends RuntimeException {

    public QueryException(String msg) {
        super(msg);
    }
}
