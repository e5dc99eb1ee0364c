package com.valsaro.inputmethod.service.decoder.api;

import com.valsaro.inputmethod.service.decoder.callback.CandidateViewCallback;
import com.valsaro.inputmethod.service.decoder.callback.ImeSettings;

/**
 * Combines candidate view callbacks and IME settings.
 */
public interface DecodeCallbacks extends CandidateViewCallback, ImeSettings {
    // Marker interface
}
