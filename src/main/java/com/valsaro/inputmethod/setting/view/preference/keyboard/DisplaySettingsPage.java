/*
 * Binds the display preferences of a PreferenceActivity to the input service. The constructor gets
 * services 16 and 48, and destroy releases both. show looks up the preferences from the hosting
 * activity, gives the font size preference the service handle it needs before its dialog opens,
 * and wires the click on the layout entry. onConnected reruns show while the page is visible.
 */
package com.valsaro.inputmethod.setting.view.preference.keyboard;

import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;

import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.serviceconn.ConnectionListener;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.main.ServiceClient;
import com.valsaro.inputmethod.setting.SettingIntents;
import com.valsaro.inputmethod.setting.view.manager.api.SettingViewNavigator;
import com.valsaro.inputmethod.setting.view.preference.BasePreference;
import com.valsaro.inputx.R;

/**
 * Display settings screen. show reads two flags into checkboxes, and pause writes them back.
 */
public final class DisplaySettingsPage extends BasePreference implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, ConnectionListener {

    private CandidateFontSizePreference fontSizePreference;
    
	private CheckBoxPreference balloonPreference;

	private CheckBoxPreference fullKeyboardPreference;
	
	private Preference layoutPreference;

	protected Context context;

	private SettingViewNavigator navigator;
	
	private ServiceClient service;
	
	private AssistClient assistService;

	private boolean visible;
	
	public DisplaySettingsPage(Context context,SettingViewNavigator nav) {
		this.context = context;
		navigator = nav;
		
		service = (ServiceClient) AppServiceRegistry.acquireService(this.context, 16);
        // When not yet connected, the page listens so that onConnected can rerun show once the
        // service is up, if the page is visible.
        if (!service.checkConnected()){
            service.addListener(this);
        }
        
        assistService = (AssistClient) AppServiceRegistry.acquireService(this.context, 48);
	}

	@Override
	public void initialize(Intent args) {
	}

	@Override
	public void destroy() {
	    AppServiceRegistry.releaseService(context, 16);
	    AppServiceRegistry.releaseService(context, 48);
	}

	@Override
	public int getSubType() {
		return R.xml.display_settings;
	}

	@Override
	public void show(Intent args) {
		 // The context must be the hosting PreferenceActivity, and the balloon, font size and full
		 // keyboard preferences must exist in it, because they are used without null checks. Only
		 // the layout entry is optional.
		 visible = true;

		balloonPreference = (CheckBoxPreference) ((PreferenceActivity) context)
				.findPreference(context.getString(R.string.setting_balloon_enable_key));
        
		fontSizePreference = (CandidateFontSizePreference) ((PreferenceActivity) context).findPreference(context.getString(R.string.setting_candidate_text_size));
		fontSizePreference.setOnPreferenceChangeListener(this);
        // This has to happen before the user opens the font size dialog, because
        // CandidateFontSizePreference reads settings when it binds its view.
        fontSizePreference.settings = service;
        
        layoutPreference = ((PreferenceActivity) context).findPreference(context.getString(R.string.setting_layout_key));
        if (layoutPreference != null) {
            layoutPreference.setOnPreferenceClickListener(this);
        }
        
		fullKeyboardPreference = (CheckBoxPreference) ((PreferenceActivity) context)
				.findPreference(context.getString(R.string.setting_land_keyboard_full));

		balloonPreference.setChecked(service.isRunning(8204));
		fullKeyboardPreference.setChecked(service.isRunning(8205));
	}

	@Override
	public View getView() {
		return null;
	}

	@Override
	public int getViewType() {
		return 0xa00;
	}

    @Override
    public void onConnected() {
        if (visible) {
        	show(null);
        }
    }

    @Override
    public void onDisconnected() {
    }
    
    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {
    	// Every new value is accepted and stored by the preference framework.
    	return true;
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == layoutPreference) {
            // Opens setting view 0xf00. Returning false lets the default click handling continue.
            SettingIntents.launch(context, null, 0xf00);
        }
		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
	}

	@Override
	public void pause() {
		visible = false;
		// If the service is not connected, the checkbox states are not written, and any changes
		// made on this screen are lost.
		if(!service.checkConnected()){
			return;
		}
		service.setBoolean(8204, balloonPreference.isChecked());
		service.setBoolean(8205, fullKeyboardPreference.isChecked());
	}
}
