package com.valsaro.inputmethod.service.engine;

import android.os.Message;

import com.valsaro.inputmethod.service.engine.config.EngineState;

/**
 * Turns handler messages into engine states and queues the messages the engine thread takes from the main thread.
 */
interface SmartDecoder {

    EngineState convertMessage(Message msg);

    void deliverMessage(Message msg);
}
