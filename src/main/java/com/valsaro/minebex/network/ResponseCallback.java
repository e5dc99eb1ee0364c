package com.valsaro.minebex.network;

/**
 * API 调用结果回调
 */
public interface ResponseCallback<T> {
}
