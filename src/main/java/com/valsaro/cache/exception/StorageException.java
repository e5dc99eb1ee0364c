/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.valsaro.cache.exception;

/**
 * 存储异常
 *
 */
public final class StorageException extends RuntimeException {

    public StorageException(String msg) {
        super(msg);
    }
}
