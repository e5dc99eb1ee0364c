/*
 * Hands a MotionEvent to a handler, which returns a boolean.
 */
package com.valsaro.inputmethod.input.view.display.pinyin.listener;

import android.view.MotionEvent;

public interface TouchDispatcher {

    public boolean dispatchTouch(MotionEvent event);

}
