package com.valsaro.inputmethod.input.view.display.popup2;

/**
 * Popup标记接口
 */
public interface PopupTag {
}
