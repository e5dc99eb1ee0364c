package com.valsaro.inputmethod.input.view.util;

/**
 * 尺寸
 *
 */
public final class Size {
    /**
     * 当前宽
     */
    public int width = -1;
    /**
     * 当前高
     */
    public int height = -1;
}
