package com.valsaro.common.config.listener;

import java.util.HashMap;

/**
 * 配置内容读取后的回调接口
 */
public interface ParseCallback<E> {

    /**
     * 由两份配置内容生成结果
     * @param cache 配置内容
     * @param tempCache 临时配置内容
     * @return 处理后的结果
     */
    E onParsed(HashMap<String, String> cache, HashMap<String, String> tempCache);

    /**
     * @param e the error handler
     */
    void setErrorHandler(ErrorHandler e);
}
