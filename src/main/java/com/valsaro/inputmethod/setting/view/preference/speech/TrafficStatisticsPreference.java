/*
 * Shows traffic and service-time statistics read from the main service client, and lets the user
 * refresh or reset them. show looks up nine preferences by key in the hosting PreferenceActivity.
 * It registers this object as click listener on the statistics and clear entries, then fills every
 * summary through updateSummaries. A click on the statistics entry re-reads the values, and a
 * click on clear resets each stored value before re-reading. The client is acquired under registry
 * id 16 in the constructor and released in destroy.
 */
package com.valsaro.inputmethod.setting.view.preference.speech;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;

import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.service.main.ServiceClient;
import com.valsaro.inputmethod.setting.view.preference.BasePreference;
import com.valsaro.inputx.R;

/**
 * 流量统计设置
 */
public final class TrafficStatisticsPreference extends BasePreference implements Preference.OnPreferenceClickListener {

    private Preference clearPreference;
    private Preference statisticsPreference;
    private Preference downTotalPreference;
    private Preference upTotalPreference;
    /**
     * 服务时长总计
     */
    private Preference timeTotalPreference;
    private Preference lastDownPreference;
    private Preference lastUpPreference;
    private Preference lastTimePreference;
    private Preference lastBeginTimePreference;
    private Context context;
    private ServiceClient service;
    
    public TrafficStatisticsPreference(Context context) {
        this.context = context;
        this.service = (ServiceClient) AppServiceRegistry.acquireService(this.context, 16);
    }
    
    @Override
    public void initialize(Intent intent) {
        
    }

    @Override
    public void destroy() {
        AppServiceRegistry.releaseService(this.context, 16);
    }

    @Override
    public int getSubType() {
        return R.xml.traffic_statistics_settings;
    }

    @Override
    public void show(Intent intent) {
        // context must be a PreferenceActivity whose XML holds every key looked up here, or a
        // later call on the missing preference throws NullPointerException.
        this.statisticsPreference = ((PreferenceActivity) this.context).findPreference(this.context.
                getString(R.string.setting_traffic_statistics_key));
        this.statisticsPreference.setOnPreferenceClickListener(this);
        this.downTotalPreference = ((PreferenceActivity) this.context).findPreference(this.context.
                getString(R.string.setting_traffic_use_down_total_key));
        this.upTotalPreference = ((PreferenceActivity) this.context).findPreference(this.context.
                getString(R.string.setting_traffic_use_up_total_key));
        this.timeTotalPreference = ((PreferenceActivity) this.context).findPreference(this.context.
                getString(R.string.setting_traffic_use_time_total_key));
        this.lastDownPreference = ((PreferenceActivity) this.context).findPreference(this.context.
                getString(R.string.setting_traffic_last_use_down_key));
        this.lastUpPreference = ((PreferenceActivity) this.context).findPreference(this.context.
                getString(R.string.setting_traffic_last_use_up_key));
        this.lastTimePreference = ((PreferenceActivity) this.context).findPreference(this.context.
                getString(R.string.setting_traffic_last_use_time_key));
        this.lastBeginTimePreference = ((PreferenceActivity) this.context).findPreference(this.context.
                getString(R.string.setting_traffic_last_use_begin_time_key));
        this.clearPreference = ((PreferenceActivity) this.context).findPreference(this.context.
                getString(R.string.setting_traffic_statistics_clear_key));
        this.clearPreference.setOnPreferenceClickListener(this);

        // Runs last because it writes to all seven summary fields assigned above.
        updateSummaries();
    }

    /**
     * Reads each value straight from the client on every call; nothing is cached, so a refresh
     * shows whatever the service holds at that moment.
     */
    private void updateSummaries() {
        // Divides the stored float by 1000 and appends "KB"; for example, 2500.0 becomes "2.5KB".
        this.downTotalPreference.setSummary(this.service.getFloat(16386) / 1000.0f + "KB");
        this.upTotalPreference.setSummary(this.service.getFloat(16387) / 1000.0f + "KB");
        this.timeTotalPreference.setSummary(formatDuration(this.service.getLong(12290)));
        this.lastDownPreference.setSummary(this.service.getFloat(16388) / 1000.0f + "KB");
        this.lastUpPreference.setSummary(this.service.getFloat(16389) / 1000.0f + "KB");
        // The int value widens to long for formatDuration; 125 shows as 0 hours, 2 minutes, 5
        // seconds.
        this.lastTimePreference.setSummary(formatDuration(this.service.getInt(4113)));
        // Shown as stored; after a clear it is the empty string.
        this.lastBeginTimePreference.setSummary(this.service.getString(20481));
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public int getViewType() {
        return 4352;
    }

    @Override
    public void onWindowFocusChanged(boolean pause) {
        
    }

    @Override
    public void pause() {
        
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The statistics entry acts as a refresh button.
        if (preference == this.statisticsPreference) {
            updateSummaries();
            return true;
        } else if (preference != this.clearPreference) {
            return false;
        } else {
            // Float values are cleared through clearValue, while the long, int and string values
            // are overwritten with 0, 0 and "". updateSummaries then shows what the client returns
            // for each.
            this.service.clearValue(16386);
            this.service.clearValue(16387);
            this.service.setLong(12290, 0L);
            this.service.clearValue(16388);
            this.service.clearValue(16389);
            this.service.setInt(4113, 0);
            this.service.setString(20481, "");
            updateSummaries();
            return true;
        }
    }
    
    /**
     * Splits a count by integer division: 3725 gives 1 hour, 2 minutes and 5 seconds. Hours are
     * not capped, so 90000 gives 25. The resource format must take three integer arguments in that
     * order.
     */
    private String formatDuration(long duration) {
        int hours = (int) (duration / 3600);
        int minutes = (int) ((duration % 3600) / 60);
        // For non-negative input this equals duration % 60, since 3600 is a multiple of 60.
        int seconds = (int) ((duration % 3600) % 60);
        return String.format(this.context.getString(R.string.setting_duration_time),
                hours, minutes, seconds);
    }

}
