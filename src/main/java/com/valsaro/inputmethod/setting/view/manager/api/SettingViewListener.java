package com.valsaro.inputmethod.setting.view.manager.api;

public interface SettingViewListener {
    /**
     * Called before the view's show, on both switchTo and goBack.
     */
    void onViewChanged(SettingView settingView);

    void onFinish();
}
