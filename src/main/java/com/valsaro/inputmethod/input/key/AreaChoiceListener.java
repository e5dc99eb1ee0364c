/*
 * Handles a pick in the handwrite area single-choice dialog. It parses the chosen entry value,
 * saves it and closes the list. The first time the saved area is 3, it also shows a one-off tip
 * dialog whose button closes it through the dialog host.
 */
package com.valsaro.inputmethod.input.key;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.valsaro.common.util.view.DialogUtil;
import com.valsaro.inputx.R;

final class AreaChoiceListener implements android.content.DialogInterface.OnClickListener {
    final KeyActionHandler handler;
    final String[] values;

    AreaChoiceListener(KeyActionHandler handler, String[] values) {
        this.handler = handler;
        this.values = values;
    }
    private void dismissTipDialog(DialogInterface dialog, int which) {
        handler.uiHelper.dismissDialog();
    }
    @Override
    public final void onClick(DialogInterface d, int index) {
        // The index selects from the same entry-value array the dialog was built against; a
        // non-numeric value makes Integer.parseInt throw.
        int parseInt = Integer.parseInt(this.values[index]);
        handler.settings.setHandwriteKeyMapToInt(parseInt);
        d.dismiss();
        // Reads the stored field after the setter has run, and the persisted shown flag limits the
        // tip to a single showing across both this path and showHandwriteAreaTip.
        if (!handler.viewState.handwriteSettingDialogShown && handler.settings.handwriteKeyMapToInt == 3) {
            handler.viewState.setHandwriteSettingDialogShown(true);
            AlertDialog createDialog = (AlertDialog) DialogUtil.createDialog(handler.context,
                    handler.context.getString(R.string.setting_ref_title),
                    handler.context.getString(R.string.handwrite_area_setting_title_toast),
                    (a, b) -> dismissTipDialog(a, b),
                    handler.context.getString(R.string.button_text_iknown));
            handler.uiHelper.showDialog(createDialog, false);
        }
    }
}
