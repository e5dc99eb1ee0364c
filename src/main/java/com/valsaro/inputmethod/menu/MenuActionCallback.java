package com.valsaro.inputmethod.menu;

import android.view.View;

/**
 * 注册业务菜单功能的回调
 */
public interface MenuActionCallback {
    /**
     * Called by the business page to turn off pull-to-refresh on its host.
     */
    void disablePullToRefresh();

    void showCustomMenuItem(String text, View.OnClickListener listener);
}
