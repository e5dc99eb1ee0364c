/*
 * Status codes held as mutable statics; none is assigned here, so each reads 0 until set.
 */
package com.valsaro.inputmethod.service.engine.config;

public final class EngineStates {
    public static int STATE_CANCELLED;
    public static int STATE_DONE;
    public static int STATE_ERROR;
    public static int STATE_IDLE;
    public static int STATE_RECOGNIZING;
}
