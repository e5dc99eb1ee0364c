package com.valsaro.inputmethod.service.engine;

import android.os.Message;

import com.valsaro.inputmethod.service.engine.config.EngineState;

/**
 * Turns handler messages into engine states and handles their dispatch.
 */
interface MessageHandler {

    EngineState convertMessage(Message msg);

    void dispatchMessage(Message msg);
}
