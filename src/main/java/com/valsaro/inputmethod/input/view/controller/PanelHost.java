package com.valsaro.inputmethod.input.view.controller;

import android.view.View;

import com.valsaro.inputmethod.input.controller.EventListener;
import com.valsaro.inputmethod.input.view.display.emoticon.grid.EmoticonPanel;

/**
 * DialogSurface的Host
 */
public interface PanelHost extends EventListener, ScreenInfo, DialogHost {
    /**
     * dismiss dialog surface
     */
    void dismiss();

    /**
     * 获取当前View
     *
     * @return the value
     */
    View getInputView();

    /**
     * 设置是否可见
     *
     * @param visible the value
     */
    void setVisible(boolean visible);

    /**
     * The emoticon panel of popup 6, or null while that popup has not been built or is dismissed.
     */
    EmoticonPanel getEmoticonPanel();
}
