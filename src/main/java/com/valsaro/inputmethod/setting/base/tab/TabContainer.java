/*
 * A settings view that hosts tabs: it takes a SettingTab entry, changes tab state by id, resets,
 * and exposes its tab view.
 */
package com.valsaro.inputmethod.setting.base.tab;

import android.view.View;

import com.valsaro.inputmethod.setting.view.manager.api.SettingView;

public interface TabContainer extends SettingView
{
    void reset();

    void setEntry(SettingTab settingTabEntry);

    void setTabState(int tabId);

    View getTabView();
}
