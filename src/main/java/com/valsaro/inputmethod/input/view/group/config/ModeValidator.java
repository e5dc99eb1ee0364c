/*
 * Accepts only modes 0 through 3 inclusive; negatives and larger values return false.
 */
package com.valsaro.inputmethod.input.view.group.config;

/**
 * 模式校验工具类
 */
public final class ModeValidator {

    /**
     * 判断模式是否合法（0 到 3）
     */
    public static boolean isValidMode(int mode) {
        if (mode == 0 
            || mode == 1 
            || mode == 2 
            || mode == 3) {
            return true;
        }
        return false;
    }
}
