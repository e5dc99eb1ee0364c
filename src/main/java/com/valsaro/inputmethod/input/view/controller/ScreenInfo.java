package com.valsaro.inputmethod.input.view.controller;

import com.valsaro.inputmethod.input.view.grid.Grid;
import com.valsaro.inputmethod.input.view.util.MutablePair;

/**
 * 获取当前屏幕参数
 *
 */
public interface ScreenInfo {
    /**
     * 获取当前屏幕宽度
     *
     * @return the value
     */
    int getScreenWidth();

    /**
     * 获取当前行数
     *
     * @return the value
     */
    int getRowCount();

    /**
     * 获取顶部Padding
     *
     * @return the value
     */
    int getPaddingTop();

    /**
     * 当前按键间隙
     *
     * @return the value
     */
    int getKeyGap();

    /**
     * 获取Display的Density
     *
     * @return the value
     */
    float getDensity();

    /**
     * 获取当前Key的高度
     *
     * @return the value
     */
    int getKeyHeight();

    /**
     * 获取当前Key的宽度
     *
     * @return the value
     */
    int getKeyWidth();

    /**
     * 获取当前bar高度
     *
     * @return the value
     */
    int getBarHeight();

    /**
     * 获取候选栏的高度
     *
     * @return the value
     */
    int getCandidateHeight();

    /**
     * 获取选中的范围和名称
     *
     * @return the value
     */
    MutablePair<Boolean, String> getTextPair();

    /**
     * 获取当前屏幕高度
     *
     * @return the value
     */
    int getScreenHeight();

    /**
     * 获取当前Theme
     *
     * @return the value
     */
    Grid getTheme();

}
