package com.valsaro.inputmethod.setting.view.manager.api;

/**
 * 子设置界面
 */
public interface TypedSettingView extends SettingView {
    /**
     * 获取子界面类型
     */
    int getSubType();
}
