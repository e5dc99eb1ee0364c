package com.valsaro.inputmethod.service.engine.hcr.listener;

/**
 * Declares no methods, so implementing it requires nothing.
 */
public interface RecognizeCallback {
}
