/*
 * Hosts the main settings tabs in a SettingsTabView and starts an update check in onCreate unless
 * UIUtils.isOneDay accepts the last stored check time. The tab view is created lazily with the
 * launching intent. It then receives permission results and, on every resume, the current intent.
 * The activity finishes when the update presenter calls its dismiss callback.
 */
package com.valsaro.inputmethod.setting.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valsaro.android.update.util.UIUtils;
import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.minebex.utils.PreferenceUtils;
import com.valsaro.inputmethod.analyse.device.AnalyseName;
import com.valsaro.inputmethod.setting.view.base.BaseInputActivity;
import com.valsaro.inputmethod.setting.view.base.BaseSettingView;
import com.valsaro.inputmethod.setting.view.tab.SettingsTabView;
import com.valsaro.inputmethod.update.DismissCallback;
import com.valsaro.inputmethod.update.UpdatePresenter;

@PageTag(id = true, value = "SettingsMainActivity")
@AnalyseName(description = "settings/main")
public class SettingsMainActivity extends BaseInputActivity implements DismissCallback {

    private SettingsTabView tabView;
    private UpdatePresenter updatePresenter;

    public static void start(Context context) {
        Intent intent = new Intent();
        // NEW_TASK together with CLEAR_TASK empties any existing task before launching, so this
        // activity becomes its root.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setClass(context, SettingsMainActivity.class);
        context.startActivity(intent);
    }

    /**
     * Keeps the caller's action, extras and flags; only the target class is set.
     */
    public static void startWithIntent(Context context, Intent intent) {
        intent.setClass(context,SettingsMainActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutXml() {
        return 0;
    }

    @Override
    public boolean useToolBarHelper() {
        return false;
    }

    @Override
    public BaseSettingView getBaseSettingView() {
        // Created once and reused, so onRequestPermissionsResult and onResume reach the same
        // instance returned here.
        if (tabView == null) {
            tabView = new SettingsTabView(mContext, null, getIntent());
        }
        return tabView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The timestamp is saved right after the check starts, so a later onCreate that isOneDay
        // accepts skips the check.
        if (!UIUtils.isOneDay(PreferenceUtils.getLong(this,
                UpdatePresenter.defaultTag))) {
            updatePresenter = new UpdatePresenter(mContext, null);
            updatePresenter.dialogHost = this;
            updatePresenter.dismissListener = this;
            updatePresenter.checkUpdate(false, false, false);
            PreferenceUtils.putLong(this,
                    UpdatePresenter.defaultTag, System.currentTimeMillis());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (tabView != null) {
            tabView.onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (tabView != null) {
            tabView.handleNewIntent(this.getIntent());
        }
    }

    /**
     * Called through updatePresenter.dismissListener and finishes the activity.
     */
    @Override
    public final void onDismissed() {
        finish();
    }
}
