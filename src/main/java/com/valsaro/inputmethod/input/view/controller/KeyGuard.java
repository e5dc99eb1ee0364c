package com.valsaro.inputmethod.input.view.controller;

/**
 * 检查按键是否被保护
 *
 */
public interface KeyGuard {
    /**
     * 按键是否被锁定
     *
     * @return the value
     */
    boolean isLocked();

    /**
     * 按键是否被重复
     *
     * @param keyCodeValue 按键数值
     * @return the value
     */
    boolean canRepeat(int keyCodeValue);
}
