/*
 * Title text plus normal and selected icons for one tab.
 */
package com.valsaro.inputmethod.setting.base.tab;

import android.graphics.drawable.Drawable;

public interface TabTitleData
{
    String getTitle();

    Drawable getIcon();

    Drawable getSelectedIcon();

}
