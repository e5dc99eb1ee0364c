package com.valsaro.inputmethod.service.engine.hcr.listener;

/**
 * Handed to the native engine at init; the engine calls it when it hits a fatal error.
 */
public interface RecognizeCallback {
    void onEngineFatalError(String error);
}
