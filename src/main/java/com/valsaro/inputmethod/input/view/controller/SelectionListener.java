package com.valsaro.inputmethod.input.view.controller;

import com.valsaro.inputmethod.input.view.grid.MotionEventHelper;

/**
 * 选择监听事件
 *
 */
public interface SelectionListener extends MotionEventHelper.TouchListener {
    /**
     * Key被按下时的回调
     *
     * @param keyPosition 键盘Key的位置
     */
    void onSelect(int keyPosition);
}
