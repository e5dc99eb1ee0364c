/*
 * Hosts the skin preview screen. start launches it with a plain intent, and the base activity gets
 * a SkinTryView as its content, with the toolbar helper turned off and 0 as the layout resource.
 * Leaving suppresses the exit animation on pause, and a back press finishes the activity after the
 * base handling.
 */
package com.valsaro.inputmethod.setting.view.tab.skin.skintry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.inputmethod.router.annotation.Router;
import com.valsaro.inputmethod.setting.view.base.BaseInputActivity;
import com.valsaro.inputmethod.setting.view.base.BaseSettingView;

/**
 * Preview activity
 */
@Router(path = "settings/skintry")
@PageTag(value = "SkinTryActivity", id = true)
public class SkinTryActivity extends BaseInputActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, SkinTryActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean useToolBarHelper() {
        return false;
    }

    @Override
    public BaseSettingView getBaseSettingView() {
        return new SkinTryView(this);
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
    public void onPause() {
        super.onPause();
        // Passing 0 for both animations makes the window change with no transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
