package com.valsaro.inputmethod.input.view.grid.controller;

/**
 * 绘图完成监听器
 */
public interface FinishListener {

    /**
     * 绘图完成回调
     */
    public void onFinished();
}
