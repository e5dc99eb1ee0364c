/*
 * Callbacks for a controlled gesture component: start, touch events, cancel, end, reset and tap.
 */
package com.valsaro.inputmethod.input.view.display.listener;

import android.view.MotionEvent;

/**
 * 受控可手势操作的组件
 */
public interface GestureListener {
    void onStart();

    void onTouch(MotionEvent event);

    void onCancel();

    void onEnd();

    void onReset();

    void onTap();
}
