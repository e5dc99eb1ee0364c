/*
 * Shows the basic input options as checkboxes that mirror engine boolean settings, each tied to
 * one numeric id. show looks up the checkboxes and loads each from isRunning, and pause writes
 * each back with setBoolean. While needsBind is set, onConnected repeats show, so a page opened
 * before the engine connects is reloaded. The capitalization option is stored inverted, the
 * correction flag option is enabled only while correction is on, and the fuzzy entry opens another
 * setting view through the navigator.
 */
package com.valsaro.inputmethod.setting.view.preference.input;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;

import com.valsaro.common.util.view.DialogUtil;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.serviceconn.ConnectionListener;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.main.ServiceClient;
import com.valsaro.inputmethod.setting.view.manager.api.SettingViewNavigator;
import com.valsaro.inputmethod.setting.view.preference.BasePreference;
import com.valsaro.inputx.R;

/**
 * 基础设置界面.
 */
public final class BasicSettingsPreference extends BasePreference
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener,
        ConnectionListener {

    private Context context;

    /**
     * Used only to switch to the fuzzy pinyin view in onPreferenceClick.
     */
    private SettingViewNavigator page;

    /**
     * True between show and pause. A connection that arrives in that window rebinds the page so
     * values read before connecting are refreshed.
     */
    private boolean needsBind;

    /**
     * Engine.
     */
    private ServiceClient imeService;

    private AssistClient externalService;

    /**
     * 全模糊
     */
    private Preference fuzzyPreference;

    /**
     * Each checkbox is read in show and written in pause under the same id: 8196 to 8203 for the
     * other eight, in the order show reads them, and 8215 for correctionFlagPref.
     */
    private CheckBoxPreference traditionalPref;
    private CheckBoxPreference predictPref;
    private CheckBoxPreference spaceSelectPref;
    private CheckBoxPreference correctionPref;
    private CheckBoxPreference correctionFlagPref;
    private CheckBoxPreference mixInputPref;
    private CheckBoxPreference singleWordPref;
    private CheckBoxPreference autoSpacePref;
    private CheckBoxPreference capitalizePref;

    public BasicSettingsPreference(Context context,
            SettingViewNavigator page) {
        this.context = context;
        this.page = page;

        imeService = (ServiceClient) AppServiceRegistry
                .acquireService(this.context, 16);
        externalService = (AssistClient) AppServiceRegistry
                .acquireService(this.context, 48);

        // A listener is added only if the engine is not yet connected at construction; when it
        // already is, show reads live values directly.
        if (!imeService.checkConnected()) {
            imeService.addListener(this);
        }
    }

    @Override
    public int getViewType() {
        return 2304;
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public void initialize(Intent intent) {
    }

    @Override
    public int getSubType() {
        return R.xml.basic_settings;
    }

    @Override
    public void show(Intent intent) {
        // Set first, so a connection that arrives after this point re-runs show and reloads the
        // values.
        needsBind = true;

        fuzzyPreference = ((PreferenceActivity) context)
                .findPreference(context.getString(R.string.settings_fuzzy_key));
        // The layout must provide every key looked up here, since fuzzyPreference and each
        // checkbox are dereferenced below without a null check.
        fuzzyPreference.setOnPreferenceClickListener(this);

        traditionalPref = (CheckBoxPreference) ((PreferenceActivity) context)
                .findPreference(context.getString(R.string.settings_traditional_chinese_key));
        predictPref = (CheckBoxPreference) ((PreferenceActivity) context)
                .findPreference(context.getString(R.string.setting_predict_key));
        spaceSelectPref = (CheckBoxPreference) ((PreferenceActivity) context)
                .findPreference(context.getString(R.string.setting_space_select_candidate_key));
        correctionPref = (CheckBoxPreference) ((PreferenceActivity) context)
                .findPreference(context.getString(R.string.setting_correction_key));
        if (correctionPref != null) {
            correctionPref.setOnPreferenceChangeListener(this);
        }
        correctionFlagPref = (CheckBoxPreference) ((PreferenceActivity) context)
                .findPreference(context.getString(R.string.setting_correction_flag_key));
        mixInputPref = (CheckBoxPreference) ((PreferenceActivity) context)
                .findPreference(context.getString(R.string.settings_mix_input_key));
        singleWordPref = (CheckBoxPreference) ((PreferenceActivity) context)
                .findPreference(context.getString(R.string.settings_memory_single_word_key));
        autoSpacePref = (CheckBoxPreference) ((PreferenceActivity) context)
                .findPreference(context.getString(R.string.setting_auto_add_space_key));
        capitalizePref = (CheckBoxPreference) ((PreferenceActivity) context)
                .findPreference(context.getString(R.string.settings_english_capitalize_key));
        if (capitalizePref != null) {
            capitalizePref.setOnPreferenceChangeListener(this);
        }

        // Values are read even if the engine is not yet connected; if the connection arrives while
        // needsBind holds, onConnected re-runs this method.
        traditionalPref.setChecked(imeService.isRunning(8196));
        predictPref.setChecked(imeService.isRunning(8197));
        spaceSelectPref.setChecked(imeService.isRunning(8198));
        correctionPref.setChecked(imeService.isRunning(8199));
        mixInputPref.setChecked(imeService.isRunning(8200));
        singleWordPref.setChecked(imeService.isRunning(8201));
        autoSpacePref.setChecked(imeService.isRunning(8202));
        // 存储的是相反值
        capitalizePref.setChecked(!imeService.isRunning(8203));
        correctionFlagPref.setChecked(imeService.isRunning(8215));
        // show only disables the dependent checkbox. It is enabled again in onPreferenceChange.
        if (!correctionPref.isChecked()) {
            // With correction unchecked on load, the flag checkbox starts disabled but keeps its
            // loaded checked state.
            correctionFlagPref.setEnabled(false);
        }
    }

    @Override
    public void pause() {
        // Cleared first so a connection arriving while paused no longer rebinds the page.
        needsBind = false;
        // When the engine is disconnected nothing is written, so changes made on the page are not
        // saved by this call.
        if (!imeService.checkConnected()) {
            return;
        }

        // Writes back each checkbox under the id it was loaded from in show.
        boolean value = traditionalPref.isChecked();
        imeService.setBoolean(8196, value);

        value = predictPref.isChecked();
        imeService.setBoolean(8197, value);

        value = spaceSelectPref.isChecked();
        imeService.setBoolean(8198, value);

        value = correctionPref.isChecked();
        imeService.setBoolean(8199, value);

        value = mixInputPref.isChecked();
        imeService.setBoolean(8200, value);

        value = singleWordPref.isChecked();
        imeService.setBoolean(8201, value);

        value = autoSpacePref.isChecked();
        imeService.setBoolean(8202, value);

        // Stored inverted, matching show: checked is saved as false.
        value = capitalizePref.isChecked();
        imeService.setBoolean(8203,
                !value);

        value = correctionFlagPref.isChecked();
        imeService.setBoolean(8215, value);
    }

    @Override
    public void destroy() {
        // Removes the listener even if the constructor never added it, then releases both ids
        // acquired there.
        imeService.removeListener(this);
        AppServiceRegistry.releaseService(context,
                16);
        AppServiceRegistry.releaseService(context,
                48);
    }

    @Override
    public void onWindowFocusChanged(boolean layoutChanged) {
    }

    @Override
    public void onConnected() {
        if (needsBind) {
            // show ignores its intent, so null is passed; it finds every checkbox again and
            // reloads all values.
            show(null);
        }
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Android calls this before the checkbox changes, so isChecked still returns the old
        // state. capitalizePref being checked here means it is being unchecked, and that shows a
        // notice dialog.
        if (preference == capitalizePref) {
            if (capitalizePref.isChecked()) {
                AlertDialog dialog = (AlertDialog) DialogUtil.createDialog(context,
                        context.getString(R.string.setting_ref_title),
                        context.getString(R.string.setting_english_capitalize_title_toast),
                        null,
                        context.getString(R.string.button_text_iknown));
                dialog.show();
                return true;
            }
        } else if (preference == correctionPref) {
            // An old state of unchecked means correction is being turned on, so the flag option is
            // enabled; turning correction off disables it.
            if (!correctionPref.isChecked()) {
                correctionFlagPref.setEnabled(true);
            } else {
                correctionFlagPref.setEnabled(false);
            }
        }

        // Every change is accepted.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == fuzzyPreference) {
            // 3584 is the value FuzzyPinyinPreference returns from getViewType.
            page.switchTo(3584, 1,
                    null);
            return true;
        }

        // Other preferences return false, which leaves the click to default handling.
        return false;
    }
}
