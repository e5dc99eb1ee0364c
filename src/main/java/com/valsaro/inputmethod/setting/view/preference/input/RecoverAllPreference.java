/*
 * Offers a preference entry that, after a confirm dialog, asks the main service client to recover
 * all data and then shows a toast. The constructor acquires the client under registry id 16, and
 * destroy releases it, so the two calls pair up. show finds the clear entry by key in the hosting
 * PreferenceActivity and makes this object its click listener. A click opens a dialog whose
 * confirm runs recoverAll and whose cancel only dismisses.
 */
package com.valsaro.inputmethod.setting.view.preference.input;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.RemoteException;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;

import com.valsaro.common.util.view.DialogUtil;
import com.valsaro.common.util.view.ToastUtil;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.service.main.ServiceClient;
import com.valsaro.inputmethod.setting.view.preference.BasePreference;
import com.valsaro.inputx.R;

public final class RecoverAllPreference extends BasePreference implements Preference.OnPreferenceClickListener {

    /**
     * Set in the constructor and nulled in destroy, so recoverAll must not run after destroy.
     */
    private ServiceClient service;
    private PreferenceScreen clearPreference;
    private Context context;

    public RecoverAllPreference(Context context) {
        this.context = context;
        // Counterpart of the releaseService call in destroy; both use id 16.
        service = (ServiceClient) AppServiceRegistry.acquireService(this.context, 16);
    }

    @Override
    public void initialize(Intent intent) {
    }

    @Override
    public void destroy() {
        AppServiceRegistry.releaseService(context, 16);
        service = null;
    }

    @Override
    public int getSubType() {
        return R.xml.custom_symbol_settings;
    }

    @Override
    public void show(Intent intent) {
        // context must be a PreferenceActivity whose loaded XML holds this key; otherwise the cast
        // fails or the next line throws NullPointerException.
        clearPreference = (PreferenceScreen) ((PreferenceActivity) context).findPreference(context.
                getString(R.string.settings_custom_symbol_clear_key));
        clearPreference.setOnPreferenceClickListener(this);
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public int getViewType() {
        return 9728;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Only the clear entry is handled; returning false for others leaves them to their default
        // click handling.
        if (preference == clearPreference) {
            DialogUtil.createAlertDialog(this.context,
                    context.getString(R.string.setting_recover_all_title),
                    this.context.getString(R.string.sure_recover_all_title),
                    this.context.getString(R.string.button_text_confirm),
                    (DialogInterface.OnClickListener) (dialogInterface, i) -> recoverAll(dialogInterface, i),
                    this.context.getString(R.string.button_text_cancel),
                    (DialogInterface.OnClickListener) (dialogInterface, i) -> {
                        dismissDialog(dialogInterface, i);
                    }).show();
            return true;
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean pause) {
    }

    @Override
    public void pause() {
    }
    
    /**
     * The toast runs whether or not the service was connected, but not when the remote call threw;
     * dismissal always runs.
     */
    private void recoverAll(DialogInterface dialogInterface, int i) {
        if (this.service.checkConnected()) {
            try {
                this.service.service.recoverAllData();
            } catch (RemoteException remoteException) {
                dismissDialog(dialogInterface, i);
                return;
            }
        }
        ToastUtil.showToastRes(context, R.string.recover_all_toast, true);
        dismissDialog(dialogInterface, i);
    }

    /**
     * Shared by the cancel button and by every path through recoverAll, so each one closes the
     * dialog the same way.
     */
    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
