package com.valsaro.inputmethod.service.engine.config;

/**
 * One word the cloud decoder returned for a spell.
 */
public final class CloudResult {
    public String code;
    public String word;
}
