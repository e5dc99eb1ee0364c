package com.valsaro.inputmethod.service.decoder.api;

import com.valsaro.inputmethod.service.decoder.callback.CharMatcher;
import com.valsaro.inputmethod.service.decoder.callback.InputController;

/**
 * Decoder session interface.
 */
public interface DecodeSession extends DecodeCallbacks, CharMatcher, InputController {

    /**
     * Because this interface extends CharMatcher, a session can be passed as the engine to
     * DictionaryLoader.loadWords.
     */
    void startRecognition();

    void stopRecognition();

    /**
     * Sets the callback to receive result events.
     */
    void setCallback(ResultCallback callback);

    /**
     * Sets decoder callback listener.
     */
    void setListener(DecodeCallback callback);

    DecoderResult getResults();
}
