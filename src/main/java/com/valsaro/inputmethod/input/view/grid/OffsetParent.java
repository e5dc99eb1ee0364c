package com.valsaro.inputmethod.input.view.grid;

import android.graphics.Rect;

/**
 * 容纳子组件的容器，提供相对的偏移等数据
 */
public interface OffsetParent {
    // 容器在水平方向上的绝对偏移
    int getAbsoluteOffsetX();

    // 请求显示子组件的矩形区域
    void requestChildRectangle(Grid grid, Rect rect);
}
