package com.valsaro.inputmethod.input.view.display.popup;

/**
 * Popup标记接口
 */
public interface PopupTag {
}
