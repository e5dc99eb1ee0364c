package com.valsaro.inputmethod.input.view.controller;

/**
 * Reset函数所属Facet
 */
public interface Resettable {
    /**
     * 重置当前实例(清理)
     */
    void reset();
}
