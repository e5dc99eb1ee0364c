package com.valsaro.inputmethod.input.view.display.listener;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * 受控可以绘制的组件
 */
public interface Renderable {
    /**
     * 绘制组件
     */
    void draw(Canvas canvas);

    /**
     * 是否经过处理后调用者不用继续处理，
     */
    boolean onTouchEvent(MotionEvent me);
}
