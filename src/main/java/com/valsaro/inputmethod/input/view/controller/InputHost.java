package com.valsaro.inputmethod.input.view.controller;

import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import com.valsaro.inputmethod.input.view.display.listener.HitArea;
import com.valsaro.inputmethod.input.view.display.listener.TouchTarget;

import java.util.List;

/**
 *
 * IME监听者
 */
public interface InputHost {
    /**
     * TouchEvent的回调函数
     *
     * @param motionEvent MotionEvent as the parameter
     */
    void onTouchEvent(MotionEvent motionEvent);

    /**
     * 显示IMEView时的回调函数
     */
    void onShow();

    /**
     * 隐藏IMEView时的回调函数
     */
    void onHide();

    /**
     * 获取当前的TouchTarget
     *
     * @return the value
     */
    TouchTarget getTouchTarget();

    /**
     * 获取hit区域
     *
     * @return the value
     */
    List<HitArea> getCandidates();

    /**
     * clearComposingText
     */
    void clearComposing();

    /**
     * 是否输入未end
     *
     * @return the value
     */
    boolean isComposing();

    /**
     * EditorInfo
     *
     * @return the value
     */
    EditorInfo getEditorInfo();

}
