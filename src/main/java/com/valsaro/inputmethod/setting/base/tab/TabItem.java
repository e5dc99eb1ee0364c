/*
 * One tab's view, which receives its title data and a state by position.
 */
package com.valsaro.inputmethod.setting.base.tab;

import android.view.View;

public interface TabItem
{
    void setState(int position);

    void setTitleData(TabTitleData tabTitleData);

    View getView();
}
