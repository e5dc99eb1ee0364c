/*
 * Contract for a page managed by SettingViewManager: initialize after construction, show on each
 * display, then pause and destroy on removal. getViewType drives stack lookup.
 */
package com.valsaro.inputmethod.setting.view.manager.api;

import android.content.Intent;
import android.view.View;

/**
 * 任意的界面
 */
public interface SettingView {
    void initialize(Intent intent);

    void handleNewIntent(Intent intent);

    void show(Intent intent);

    void pause();

    void destroy();

    void onWindowFocusChanged(boolean hasFocus);

    View getView();

    int getViewType();

    void onPermissionResult(int requestCode, String[] permissions, int[] grantResults);
}
