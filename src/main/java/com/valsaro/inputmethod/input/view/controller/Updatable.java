package com.valsaro.inputmethod.input.view.controller;

/**
 *
 * 刷新接口
 */
public interface Updatable {
    /**
     * 刷新UI
     */
    void refresh();
}
