/*
 * Hosts the splash flow in a fullscreen activity that has no layout resource of its own
 * (getLayoutXml returns 0) and no toolbar helper. It lazily creates a SplashPresenter from its
 * launch intent to act as its setting view, and destroys that presenter when the activity is
 * destroyed.
 */
package com.valsaro.inputmethod.setting.view.splash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.inputmethod.analyse.device.AnalyseName;
import com.valsaro.inputmethod.setting.view.base.BaseInputActivity;
import com.valsaro.inputmethod.setting.view.base.BaseSettingView;

/**
 * 开屏广告页
 */
@PageTag(id = true, value = "SplashActivity")
@AnalyseName(description = "settings/splash")
public class SplashActivity extends BaseInputActivity {

    private BaseSettingView settingView;

    public static void start(Context context) {
        Intent intent = new Intent();
        // NEW_TASK lets this be started from a context that is not an activity, such as a service
        // or application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, SplashActivity.class);
        context.startActivity(intent);
    }

    /**
     * Reuses the caller's intent, so its extras reach the presenter through getIntent(). The
     * intent is changed in place by setClass, and no flags are added here.
     */
    public static void start(Context context, Intent intent) {
        intent.setClass(context, SplashActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean useToolBarHelper() {
        return false;
    }

    @Override
    public int getLayoutXml() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (settingView != null) {
            settingView.destroy();
        }
    }

    @Override
    public void onStart() {
        fullscreen();
        super.onStart();
    }

    @Override
    public BaseSettingView getBaseSettingView() {
        if (settingView == null) {
            // Created once, on the first call; later calls and onDestroy use the same instance.
            settingView = new SplashPresenter(mContext, null, getIntent());
        }
        return settingView;
    }

}
