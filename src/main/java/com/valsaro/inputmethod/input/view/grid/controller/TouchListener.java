/*
 * Callback receiving touch events for a Grid and returning whether each was handled.
 */
package com.valsaro.inputmethod.input.view.grid.controller;

import android.view.MotionEvent;

import com.valsaro.inputmethod.input.view.grid.Grid;

/**
 * 触摸监听器
 */
public interface TouchListener {

    public boolean onTouch (Grid bounds, MotionEvent event);
}
