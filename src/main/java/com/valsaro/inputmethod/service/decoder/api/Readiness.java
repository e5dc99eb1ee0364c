package com.valsaro.inputmethod.service.decoder.api;

/**
 * Indicates whether the engine is ready.
 */
public interface Readiness {

    /**
     * @return true when ready, false otherwise.
     */
    boolean isReady();
}
