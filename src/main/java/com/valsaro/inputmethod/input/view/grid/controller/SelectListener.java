/*
 * Callback receiving a selected Grid's bounds and its index.
 */
package com.valsaro.inputmethod.input.view.grid.controller;

import com.valsaro.inputmethod.input.view.grid.Grid;

/**
 * 选择监听器
 */
public interface SelectListener {

    public void onSelect (Grid bounds, int index);
}
