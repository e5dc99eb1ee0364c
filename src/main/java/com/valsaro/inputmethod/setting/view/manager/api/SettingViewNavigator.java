/*
 * Navigation calls handed to pages so they can move between settings screens.
 */
package com.valsaro.inputmethod.setting.view.manager.api;

import android.content.Intent;

/**
 * 界面切换
 */
public interface SettingViewNavigator {
    boolean goBack();

    void switchTo(int type, int mode, Intent intent);
}
