/*
 * Listener notified with an integer event type and an untyped data object.
 */
package com.valsaro.inputmethod.input.controller;

public interface EventListener {
    void onEvent(int type, Object data);
}
