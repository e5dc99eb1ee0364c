package com.valsaro.inputmethod.input.key;

import android.app.Dialog;

import com.valsaro.common.thread.TaskRunner;
import com.valsaro.common.util.view.DialogUtil;
import com.valsaro.inputmethod.input.emoticon.download.StrokeInstallController;
import com.valsaro.inputmethod.input.emoticon.download.StrokeMapManager;
import com.valsaro.inputmethod.permission.GrantedCallback;
import com.valsaro.inputx.R;

/**
 * Runs once storage permission is granted. value is the mode picked in processKey.
 */
final class PermissionWorkCallback implements GrantedCallback {
    final KeyActionHandler handler;
    final int value;

    PermissionWorkCallback(KeyActionHandler handler, int value) {
        this.handler = handler;
        this.value = value;
    }

    @Override
    public final void doWork() {
        StrokeInstallController install = new StrokeInstallController(handler.context, handler.uiHelper, handler.assistService, handler.keyState);
        int modeCode = this.value;
        // Without the stroke map file, it asks to download and returns. Otherwise it installs in
        // the background and then applies the mode.
        if (!StrokeMapManager.isMapFileExists()) {
            String string = install.context.getString(R.string.app_name);
            String string2 = install.context.getString(R.string.message_need_downlaod_stroke);
            String string3 = install.context.getString(R.string.button_text_confirm);
            String string4 = install.context.getString(R.string.button_text_cancel);
            Dialog createDialogWithTwoButtons = DialogUtil.createDialogWithTwoButtons(install.context, string, string2,
                    new StrokeInstallController.ConfirmListener(install), string3, string4);
            install.inputWindow.showDialog(createDialogWithTwoButtons, true);
            return;
        }
        TaskRunner.execute(new StrokeInstallController.DownloadWork(install, modeCode));
    }
}
