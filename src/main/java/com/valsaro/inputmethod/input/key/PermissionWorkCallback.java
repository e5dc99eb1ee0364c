/*
 * Runs after storage permission is granted for a stroke mode key. It builds a
 * StrokeInstallController from the handler's collaborators. It then either asks the user to
 * download the missing stroke map file, or, when the file exists, hands
 * StrokeInstallController.DownloadWork with the requested mode code to TaskRunner.execute.
 */
package com.valsaro.inputmethod.input.key;

import android.app.Dialog;

import com.valsaro.common.thread.TaskRunner;
import com.valsaro.common.util.view.DialogUtil;
import com.valsaro.inputmethod.input.emoticon.download.StrokeInstallController;
import com.valsaro.inputmethod.input.emoticon.download.StrokeMapManager;
import com.valsaro.inputmethod.permission.GrantedCallback;
import com.valsaro.inputx.R;

final class PermissionWorkCallback implements GrantedCallback {
    final KeyActionHandler handler;
    /**
     * The mode code chosen by the key; processKey gives 35 or 39 for the stroke keys.
     */
    final int value;

    PermissionWorkCallback(KeyActionHandler handler, int value) {
        this.handler = handler;
        this.value = value;
    }

    @Override
    public final void doWork() {
        StrokeInstallController install = new StrokeInstallController(handler.context, handler.uiHelper, handler.assistService, handler.keyState);
        int modeCode = this.value;
        // When the map file is missing, only the confirm dialog is shown, built with
        // StrokeInstallController.ConfirmListener, and the mode code is not passed on.
        if (!StrokeMapManager.isMapFileExists()) {
            String title = install.context.getString(R.string.app_name);
            String message = install.context.getString(R.string.message_need_downlaod_stroke);
            String confirmText = install.context.getString(R.string.button_text_confirm);
            String cancelText = install.context.getString(R.string.button_text_cancel);
            Dialog dialog = DialogUtil.createDialogWithTwoButtons(install.context, title, message,
                    new StrokeInstallController.ConfirmListener(install), confirmText, cancelText);
            install.inputWindow.showDialog(dialog, true);
            return;
        }
        // With the file present, the work object carries the mode code, and TaskRunner.execute
        // receives it in place of a direct call.
        TaskRunner.execute(new StrokeInstallController.DownloadWork(install, modeCode));
    }
}
