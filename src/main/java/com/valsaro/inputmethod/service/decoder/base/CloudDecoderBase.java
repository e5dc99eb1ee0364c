/*
 * Abstract base for cloud decoders: a MessageHandler built through super(null) that only
 * subclasses can construct.
 */
package com.valsaro.inputmethod.service.decoder.base;

import com.valsaro.common.thread.MessageHandler;

/**
 * 云端Decoder基类
 * 
 */
public abstract class CloudDecoderBase extends MessageHandler {

    /**
     * 禁用默认构造函数
     */
    protected CloudDecoderBase() {
        super(null);
    }

}
