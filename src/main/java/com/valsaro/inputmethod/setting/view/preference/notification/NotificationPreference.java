/*
 * Binds two notification checkboxes to two service clients. The hotword state lives in the assist
 * client's settings store, and the search state lives in the main client under id 8224. show reads
 * both into the checkboxes and pause writes them back. onConnected repeats show while the screen
 * is visible, which the connected flag tracks. The constructor acquires both clients, under
 * registry ids 48 and 16, and registers for their connection events; destroy releases both.
 */
package com.valsaro.inputmethod.setting.view.preference.notification;

import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.view.View;

import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.serviceconn.ConnectionListener;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.assist.settings.api.SettingsStore;
import com.valsaro.inputmethod.service.main.ServiceClient;
import com.valsaro.inputmethod.setting.view.preference.BasePreference;
import com.valsaro.inputx.R;

/**
 * 通知设置
 */
public final class NotificationPreference extends BasePreference
        implements Preference.OnPreferenceClickListener, ConnectionListener {

    /**
     * 热词通知选框
     */
    private CheckBoxPreference hotwordPreference;
    /**
     * 搜索通知选框
     */
    private CheckBoxPreference searchPreference;
    protected Context context;
    /**
     * Despite the name, tracks whether the screen is between show and pause, not whether a service
     * is connected.
     */
    private boolean connected;
    private AssistClient assistService;
    private ServiceClient mainService;

    /**
     * Listens on both services, so show can read the values again when either one connects.
     */
    public NotificationPreference(Context context) {
        this.context = context;
        this.assistService = (AssistClient) AppServiceRegistry.acquireService(this.context, 48);
        this.assistService.addListener(this);
        this.mainService = (ServiceClient) AppServiceRegistry.acquireService(this.context, 16);
        this.mainService.addListener(this);
    }

    @Override
    public void initialize(Intent intent) {

    }

    @Override
    public void destroy() {
        AppServiceRegistry.releaseService(this.context, 16);
        AppServiceRegistry.releaseService(this.context, 48);
    }

    @Override
    public int getSubType() {
        return R.xml.notification_settings;
    }

    @Override
    public void show(Intent intent) {
        // Set before the reads so onConnected re-runs show while the screen is shown; pause
        // clears it.
        this.connected = true;
        this.hotwordPreference = (CheckBoxPreference)
                ((PreferenceActivity) this.context).findPreference(this.context.
                        getString(R.string.setting_notification_enable_key));
        this.searchPreference = (CheckBoxPreference) ((PreferenceActivity) this.context).findPreference(this.context.
                getString(R.string.setting_search_notification_enable_key));
        SettingsStore preferenceApi = this.assistService.getPreferenceApi();
        // Without the assist settings store, the hotword checkbox is not read and keeps its XML state.
        if (preferenceApi != null) {
            this.hotwordPreference.setChecked(preferenceApi.
                    getBoolean("setting_hotword_notification_enable", true));
        }
        // The search box is checked only when the main client is connected and reports 8224 as
        // running; a disconnected client gives an unchecked box.
        boolean isConnected = this.mainService.checkConnected();
        if (isConnected) {
            isConnected = this.mainService.isRunning(8224);
        }
        this.searchPreference.setChecked(isConnected);
        this.searchPreference.setOnPreferenceClickListener(this);
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public int getViewType() {
        return 3328;
    }

    @Override
    public void onConnected() {
        if (this.connected) {
            show(null);
        }
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onWindowFocusChanged(boolean pause) {
    }

    @Override
    public void pause() {
        this.connected = false;
        // When the store is unavailable, the hotword checkbox state is not saved.
        SettingsStore preferenceApi = this.assistService.getPreferenceApi();
        if (preferenceApi != null) {
            // Relies on show having run, since hotwordPreference is only assigned there.
            preferenceApi.setBoolean("setting_hotword_notification_enable", this.hotwordPreference.isChecked());
        }
        if (this.mainService.checkConnected()) {
            // Written only while connected; a change made while disconnected is not passed to the
            // service.
            this.mainService.setBoolean(8224, this.searchPreference.isChecked());
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returns true only for the search key, and does nothing more for it; every other key
        // returns false.
        String key = preference.getKey();
        if (!TextUtils.equals(this.context.getString(R.string.setting_search_notification_enable_key), key)) {
            return false;
        }
        return true;
    }

}
