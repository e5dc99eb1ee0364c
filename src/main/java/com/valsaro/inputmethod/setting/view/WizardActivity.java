/*
 * Launches the setup wizard screen, whose content comes from a WizardView supplied through
 * getBaseSettingView, with no layout resource and no toolbar helper.
 */
package com.valsaro.inputmethod.setting.view;

import android.content.Context;
import android.content.Intent;

import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.inputmethod.analyse.device.AnalyseName;
import com.valsaro.inputmethod.setting.view.base.BaseInputActivity;
import com.valsaro.inputmethod.setting.view.base.BaseSettingView;

@PageTag(id = true, value = "WizardActivity")
@AnalyseName(description = "settings/wizard")
public class WizardActivity extends BaseInputActivity {


    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, WizardActivity.class);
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
        // Each call builds a new WizardView; nothing here caches it.
        return new WizardView(mContext, null);
    }

}
