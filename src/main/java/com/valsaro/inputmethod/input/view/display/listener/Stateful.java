package com.valsaro.inputmethod.input.view.display.listener;

import com.valsaro.inputmethod.input.view.grid.controller.SelectListener;

/**
 * 受控有状态的组件
 */
public interface Stateful {

    /**
     * 注册状态监听器
     */
    void bind(SelectListener listener);

    /**
     * 判断选中状态
     */
    boolean isSelected();

    /**
     * 判断激活状态
     */
    boolean isActive();

    /**
     * 组件状态
     */
    int getState();

}
