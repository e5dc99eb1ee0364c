package com.valsaro.inputmethod.setting.container;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.valsaro.inputmethod.setting.view.manager.SettingViewManager;
import com.valsaro.inputmethod.setting.view.manager.api.SettingView;
import com.valsaro.inputmethod.setting.view.manager.api.SettingViewListener;
import com.valsaro.inputmethod.setting.view.manager.api.TypedSettingView;

/**
 * 系统设置容器：按 launch_view_type 打开的 Preference 页面，每个页面的 xml 由 getSubType() 给出
 */
public class SysPreferenceActivity extends PreferenceActivity implements SettingViewListener {

    private SettingViewManager viewManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewManager = new SettingViewManager(this, this);
        viewManager.switchTo(getIntent().getIntExtra("launch_view_type", 0), 2, getIntent());
    }

    /**
     * Loads the page's preferences in place of the previous page's, before its show looks them up.
     */
    @Override
    public void onViewChanged(SettingView settingView) {
        PreferenceScreen screen = getPreferenceScreen();
        if (screen != null) {
            screen.removeAll();
        }
        if (settingView instanceof TypedSettingView) {
            addPreferencesFromResource(((TypedSettingView) settingView).getSubType());
        }
    }

    @Override
    public void onFinish() {
        finish();
    }

    @Override
    public void onBackPressed() {
        viewManager.goBack();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        viewManager.dispatchIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (viewManager.currentView != null) {
            viewManager.currentView.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (viewManager.currentView != null) {
            viewManager.currentView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (viewManager.currentView != null) {
            viewManager.currentView.destroy();
        }
    }
}
