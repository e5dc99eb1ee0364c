package com.valsaro.inputmethod.setting.view.preference.handwrite;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.valsaro.inputmethod.setting.view.preference.BasePreference;
import com.valsaro.inputx.R;

/**
 * 手写设置页（类型 3072）；手写键盘没有可调的选项，页面只有标题
 */
public final class HandwritePreference extends BasePreference {

    public HandwritePreference(Context context) {
    }

    @Override
    public void initialize(Intent intent) {
    }

    @Override
    public void show(Intent intent) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public int getViewType() {
        return 3072;
    }

    @Override
    public int getSubType() {
        return R.xml.handwrite_settings;
    }
}
