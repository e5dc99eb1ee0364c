/*
 * A settings view that expands and collapses and supplies its tab's title data.
 */
package com.valsaro.inputmethod.setting.base.tab;

import com.valsaro.inputmethod.setting.view.manager.api.SettingView;

public interface SettingTab extends SettingView
{
    void expand();

    void collapse();

    TabTitleData getTitleData();
}
