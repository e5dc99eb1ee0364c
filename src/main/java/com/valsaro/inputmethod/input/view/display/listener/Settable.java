package com.valsaro.inputmethod.input.view.display.listener;

import com.valsaro.inputmethod.input.view.grid.controller.StateListener;

/**
 * 受控可设置的组件，该组件可以用于设置组件的状态及监听状态的变化。
 */
public interface Settable {
    /**
     * 绑定状态监听器，若组件状态发生变化，则通过该接口监听器的callback通知变化。
     */
    void bind(StateListener state);

    /**
     * 设置控制器内部的子组件的状态
     */
    void setMode(int state);
}
