package com.valsaro.inputmethod.input.view.display.userphrase;

/**
 * Implemented by UserPhraseSubMenuView and handed to the panel through its callback field.
 */
public interface MenuCallback{
    /**
     * 一级页面回退操作
     */
    void onBack();

    /**
     * 获取当前输入框的fieldId
     */
    int getFieldId();

}
