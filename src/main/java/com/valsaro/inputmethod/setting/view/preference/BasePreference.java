/*
 * Gives the preference-backed setting views a shared base: permission results and repeated intents
 * are ignored by final no-op methods that subclasses cannot override, while window focus handling
 * stays overridable.
 */
package com.valsaro.inputmethod.setting.view.preference;

import android.content.Intent;

import com.valsaro.inputmethod.setting.view.manager.api.TypedSettingView;

/**
 * Preference的统一接口
 */
public abstract class BasePreference implements TypedSettingView {

    @Override
    public final void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Preference都不需要处理权限返回结果
    }

    @Override
    public final void handleNewIntent(Intent intent) {
        // Preference都不需要处理重复打开的逻辑
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
