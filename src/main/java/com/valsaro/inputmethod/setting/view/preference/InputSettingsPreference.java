/*
 * Serves the top input settings page: it wires three entries found in the activity's preference
 * hierarchy to click handling, and routes each click either to another setting view through the
 * navigator or to the system permission activity. The constructor acquires two service clients by
 * the ids 16 and 48 and registers as their listener, and destroy releases the same ids. The
 * connection callbacks do nothing here.
 */
package com.valsaro.inputmethod.setting.view.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;

import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.serviceconn.ConnectionListener;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.main.ServiceClient;
import com.valsaro.inputmethod.setting.SettingNavigator;
import com.valsaro.inputmethod.setting.view.SystemPermissionActivity;
import com.valsaro.inputmethod.setting.view.manager.api.SettingViewNavigator;
import com.valsaro.inputx.R;

/**
 * Input setting preference.
 */
public final class InputSettingsPreference extends BasePreference
        implements Preference.OnPreferenceClickListener, ConnectionListener {

    /**
     * Must be a PreferenceActivity, since show casts it to one to look up entries; it is also the
     * Context used to acquire and release the services.
     */
    private Context context;
    private SettingViewNavigator page;
    private Dialog dialog;
    /**
     * Engine.
     */
    private ServiceClient imeService;
    private AssistClient externalService;
    /**
     * 基本设置
     */
    private Preference basicPreference;
    /**
     * 显示设置
     */
    private Preference displayPreference;


    /**
     * 权限设置
     */
    private Preference permissionPreference;

    public InputSettingsPreference(Context context, SettingViewNavigator page) {
        this.context = context;
        this.page = page;
        // Paired with the releaseService calls in destroy, which use the same two ids.
        imeService = (ServiceClient) AppServiceRegistry.acquireService(this.context, 16);
        imeService.addListener(this);
        externalService = (AssistClient) AppServiceRegistry.acquireService(this.context, 48);
        externalService.addListener(this);
    }

    @Override
    public int getViewType() {
        return 2048;
    }

    @Override
    public View getView() {
        // Returns null; the entries are instead looked up by key in show from the activity's
        // preference hierarchy.
        return null;
    }

    @Override
    public void initialize(Intent intent) {
    }

    @Override
    public int getSubType() {
        return R.xml.input_settings;
    }

    @Override
    public void show(Intent intent) {
        // Any lookup may find nothing, so a missing key leaves its field null and that entry
        // without a click listener; onPreferenceClick compares against these fields by identity.
        basicPreference = ((PreferenceActivity) context).findPreference(context.getString(
                R.string.setting_basic_key));
        if (basicPreference != null) {
            basicPreference.setOnPreferenceClickListener(this);
        }

        displayPreference = ((PreferenceActivity) context).findPreference(context.getString(
                R.string.setting_display_key));
        if (displayPreference != null) {
            displayPreference.setOnPreferenceClickListener(this);
        }

        permissionPreference = ((PreferenceActivity) context).findPreference(context.getString(
                R.string.setting_permission_key));
        if (permissionPreference != null) {
            permissionPreference.setOnPreferenceClickListener(this);
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void destroy() {
        AppServiceRegistry.releaseService(context, 16);
        AppServiceRegistry.releaseService(context, 48);
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean layoutChanged) {
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Compares by reference against the fields set in show, and returns true to mark the click
        // handled; 2304 is the value BasicSettingsPreference returns from getViewType. Any other
        // preference returns false so default handling proceeds.
        if (preference == basicPreference) {
            page.switchTo(2304, 1, null);
            return true;
        } else if (preference == displayPreference) {
            page.switchTo(2560, 1, null);
            return true;
        } else if (preference == permissionPreference) {
            SettingNavigator.start(context, SystemPermissionActivity.class);
            return true;
        }
        return false;
    }
}
