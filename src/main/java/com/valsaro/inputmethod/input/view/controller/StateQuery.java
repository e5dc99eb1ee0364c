package com.valsaro.inputmethod.input.view.controller;

/**
 * 获取IIMEView的状态
 *
 */
public interface StateQuery {
    /**
     * 是否展示中
     *
     * @return the value
     */
    boolean isShowing();

    /**
     * 是否可见
     *
     * @return the value
     */
    boolean isVisible();

    /**
     * 是否是Activated
     *
     * @return the value
     */
    boolean isFocused();

    /**
     * Candidate View是否为空
     *
     * @return the value
     */
    boolean isEmpty();

    /**
     * IME是否准备好了
     *
     * @return the value
     */
    boolean isReady();
}
