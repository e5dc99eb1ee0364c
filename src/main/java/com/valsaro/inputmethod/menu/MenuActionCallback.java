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

    /** A click on the custom menu item, as a hybrid page's action sets it. */
    interface OnMenuItemClickListener extends View.OnClickListener {
        void onMenuItemClicked(View item);

        @Override
        default void onClick(View v) {
            onMenuItemClicked(v);
        }
    }
}
