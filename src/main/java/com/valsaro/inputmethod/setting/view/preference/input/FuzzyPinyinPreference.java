/*
 * Shows ten fuzzy pinyin pairs as checkboxes backed by one integer bitmask in which each pair owns
 * two bits. show reads the mask from the engine with getInt(4104) and checks a box only when both
 * of its bits are set. pause rebuilds the mask from the boxes, then sends it to the engine and
 * stores it when connected, and always sends it in a broadcast intent.
 */
package com.valsaro.inputmethod.setting.view.preference.input;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.view.View;

import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.service.main.ServiceClient;
import com.valsaro.inputmethod.setting.view.preference.BasePreference;
import com.valsaro.inputx.R;

/**
 * 全模糊设置界面.
 */
public final class FuzzyPinyinPreference extends BasePreference {

    private Context context;

    private ServiceClient imeService;

    /**
     * Two bits per pair: z_zh 0x3, c_ch 0xc, s_sh 0x30, f_h 0xc0, l_n 0x300, an_ang 0xc00, en_eng
     * 0x3000, in_ing 0xc000, r_l 0x300000, k_g 0xc00000. Bits 0x10000 to 0x80000 are never set by
     * pause.
     */
    private int fuzzyFlags;

    private CheckBoxPreference zhPref;
    private CheckBoxPreference chPref;
    private CheckBoxPreference shPref;
    private CheckBoxPreference fhPref;
    private CheckBoxPreference lnPref;
    private CheckBoxPreference angPref;
    private CheckBoxPreference engPref;
    private CheckBoxPreference ingPref;
    private CheckBoxPreference rlPref;
    private CheckBoxPreference kgPref;

    public FuzzyPinyinPreference(Context context) {
        this.context = context;
        imeService = (ServiceClient) AppServiceRegistry.acquireService(this.context, 16);
    }

    @Override
    public int getViewType() {
        return 3584;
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
        return R.xml.input_settings_fuzzy;
    }

    @Override
    public void show(Intent intent) {
        // These literal keys must match the layout and the keys tested in isFuzzyChecked; a
        // missing key leaves a null field that is dereferenced below.
        zhPref = (CheckBoxPreference) ((PreferenceActivity) context).findPreference(
                "fuzzy_z_zh");
        chPref = (CheckBoxPreference) ((PreferenceActivity) context).findPreference(
                "fuzzy_c_ch");
        shPref = (CheckBoxPreference) ((PreferenceActivity) context).findPreference(
                "fuzzy_s_sh");
        fhPref = (CheckBoxPreference) ((PreferenceActivity) context).findPreference(
                "fuzzy_f_h");
        lnPref = (CheckBoxPreference) ((PreferenceActivity) context).findPreference(
                "fuzzy_l_n");
        angPref = (CheckBoxPreference) ((PreferenceActivity) context).findPreference(
                "fuzzy_an_ang");
        engPref = (CheckBoxPreference) ((PreferenceActivity) context).findPreference(
                "fuzzy_en_eng");
        ingPref = (CheckBoxPreference) ((PreferenceActivity) context).findPreference(
                "fuzzy_in_ing");
        rlPref = (CheckBoxPreference) ((PreferenceActivity) context).findPreference(
                "fuzzy_r_l");
        kgPref = (CheckBoxPreference) ((PreferenceActivity) context).findPreference(
                "fuzzy_k_g");

        // For example, a mask of 0x30c checks c_ch (0xc) and l_n (0x300), while z_zh stays
        // unchecked because neither of its bits 0x3 is set.
        fuzzyFlags = imeService.getInt(4104);
        zhPref.setChecked(isFuzzyChecked("fuzzy_z_zh"));
        chPref.setChecked(isFuzzyChecked("fuzzy_c_ch"));
        shPref.setChecked(isFuzzyChecked("fuzzy_s_sh"));
        fhPref.setChecked(isFuzzyChecked("fuzzy_f_h"));
        lnPref.setChecked(isFuzzyChecked("fuzzy_l_n"));
        angPref.setChecked(isFuzzyChecked("fuzzy_an_ang"));
        engPref.setChecked(isFuzzyChecked("fuzzy_en_eng"));
        ingPref.setChecked(isFuzzyChecked("fuzzy_in_ing"));
        rlPref.setChecked(isFuzzyChecked("fuzzy_r_l"));
        kgPref.setChecked(isFuzzyChecked("fuzzy_k_g"));
    }

    @Override
    public void onWindowFocusChanged(boolean layoutChanged) {

    }

    @Override
    public void pause() {
        // Rebuilt from zero, so any bit read in show outside the ten pairs is dropped. With every
        // box checked the mask is 0xf0ffff, and with none it is 0.
        fuzzyFlags = 0;
        if (zhPref.isChecked()) {
            fuzzyFlags |= 0x2
                    | 0x1;
        }
        if (chPref.isChecked()) {
            fuzzyFlags |= 0x8
                    | 0x4;
        }
        if (shPref.isChecked()) {
            fuzzyFlags |= 0x20
                    | 0x10;
        }
        if (fhPref.isChecked()) {
            fuzzyFlags |= 0x40
                    | 0x80;
        }
        if (lnPref.isChecked()) {
            fuzzyFlags |= 0x100
                    | 0x200;
        }
        if (angPref.isChecked()) {
            fuzzyFlags |= 0x800
                    | 0x400;
        }
        if (engPref.isChecked()) {
            fuzzyFlags |= 0x2000
                    | 0x1000;
        }
        if (ingPref.isChecked()) {
            fuzzyFlags |= 0x8000
                    | 0x4000;
        }
        if (rlPref.isChecked()) {
            fuzzyFlags |= 0x200000
                    | 0x100000;
        }
        if (kgPref.isChecked()) {
            fuzzyFlags |= 0x400000
                    | 0x800000;
        }
        // The remote call and setInt run only when connected; the broadcast below goes out
        // regardless.
        if (imeService.checkConnected()) {
            ServiceClient client = imeService;
            if (client.checkConnected()) {
                try {
                    client.service.setFuzzyFlags(fuzzyFlags);
                } catch (RemoteException e) {
                }
            }
            // Runs even if setFuzzyFlags threw, because that exception is swallowed above.
            imeService.setInt(4104, fuzzyFlags);
        }
        // The extras carry the parameter type 3 and the rebuilt mask, sent through the context on
        // every pause.
        Intent fuzzyIntent = new Intent(
                "com.valsaro.inputmethod.action_engine_param_changed");
        fuzzyIntent.putExtra(
                "extra_engine_param_type",
                3);
        fuzzyIntent.putExtra(
                "extra_engine_param_value", fuzzyFlags);
        context.sendBroadcast(fuzzyIntent);
    }

    @Override
    public void destroy() {
        // Releases the id 16 acquired in the constructor.
        AppServiceRegistry.releaseService(context, 16);
    }

    /**
     * Whether both bits of the fuzzy pair of the given key are set.
     */
    private boolean isFuzzyChecked(String key) {

        // Any key not listed below returns false.
        boolean checked = false;

        if (key.equals("fuzzy_c_ch")) {
            // Both bits must be set. A mask holding only 0x4 gives 0x4 & 0xc = 0x4, not 0xc, so
            // c_ch shows unchecked and pause then writes 0 for that pair.
            checked = ((fuzzyFlags & 0xc) == 0xc);
            return checked;
        } else if (key.equals("fuzzy_z_zh")) {
            checked = ((fuzzyFlags & 0x3) == 0x3);
            return checked;
        } else if (key.equals("fuzzy_s_sh")) {
            checked = ((fuzzyFlags & 0x30) == 0x30);
            return checked;
        } else if (key.equals("fuzzy_f_h")) {
            checked = ((fuzzyFlags & 0xc0) == 0xc0);
            return checked;
        } else if (key.equals("fuzzy_l_n")) {
            checked = ((fuzzyFlags & 0x300) == 0x300);
            return checked;
        } else if (key.equals("fuzzy_an_ang")) {
            checked = ((fuzzyFlags & 0xc00) == 0xc00);
            return checked;
        } else if (key.equals("fuzzy_en_eng")) {
            checked = ((fuzzyFlags & 0x3000) == 0x3000);
            return checked;
        } else if (key.equals("fuzzy_in_ing")) {
            checked = ((fuzzyFlags & 0xc000) == 0xc000);
            return checked;
        } else if (key.equals("fuzzy_r_l")) {
            checked = ((fuzzyFlags & 0x300000) == 0x300000);
            return checked;
        } else if (key.equals("fuzzy_k_g")) {
            checked = ((fuzzyFlags & 0xc00000) == 0xc00000);
            return checked;
        }
        return checked;
    }
}
