/*
 * Adapter base for setting views: it keeps the hosting activity and gives empty defaults for the
 * focus, new-intent, permission and back callbacks, so subclasses implement only the SettingView
 * methods they need.
 */
package com.valsaro.inputmethod.setting.view.base;

import android.app.Activity;
import android.content.Intent;

import com.valsaro.inputmethod.setting.view.manager.api.SettingView;

public abstract class BaseSettingView implements SettingView {
    public Activity activity;

    public BaseSettingView(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void handleNewIntent(Intent intent) {

    }

    @Override
    public void onPermissionResult(int firstPermission, String[] permissions, int[] grantResults) {

    }

    public void onBackPressed() {

    }
}
