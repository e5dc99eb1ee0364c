package com.valsaro.inputmethod.setting.view;

import android.os.Bundle;

import com.valsaro.inputmethod.setting.container.CusPreferenceActivity;

/**
 * 关于：应用名、检查新版本与检查频率（VersionUpdateTab，类型 6400）
 */
public class AboutActivity extends CusPreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("launch_view_type", 6400);
        super.onCreate(savedInstanceState);
    }
}
