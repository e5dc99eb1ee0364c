/*
 * Opens the privacy policy on the page's request when the host is a BaseInputActivity.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.inputmethod.setting.view.base.BaseInputActivity;
import com.valsaro.privacy.PrivacyDialogManager;

import org.json.JSONObject;

//打开隐私协议
public class HybridActionOpenPrivacyAgreement implements HybridAction {

    @Override
    public void doAction(JSONObject param, WebView view, Context context, HybridActionCallback callback) {

        // The policy is opened through the static openPrivacyPolicy and the result of getInstance
        // is not kept; other hosts get the failed error.
        if (context instanceof BaseInputActivity) {
            PrivacyDialogManager.getInstance();
            PrivacyDialogManager.openPrivacyPolicy(context);
            callback.actionDidFinish(null, null);
        } else {
            callback.actionDidFinish(HybridActionError.getFailedError(), null);
        }
    }
}
