/*
 * Callback reporting a ViewContainer state change with a type code and reset flag.
 */
package com.valsaro.inputmethod.input.view.grid.controller;

import com.valsaro.inputmethod.input.view.grid.ViewContainer;

/**
 * 状态监听器
 */
public interface StateListener {

    public void onStateChanged (ViewContainer bounds, int type, boolean isReset);

}
