/*
 * Drives the stroke data install flow around dialogs. On the positive button, ConfirmListener
 * creates a StrokeDownloader; if startDownload returns false, it posts a retry to that
 * downloader's handler after 500 ms. DownloadWork runs the map file update and reports to
 * StrokeInstallHandler. Message 1 shows a completion toast and sets the mode code from arg1, and
 * message 2 shows an install error dialog. The handler holds the controller weakly and ignores
 * messages once it has been collected.
 */
package com.valsaro.inputmethod.input.emoticon.download;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.valsaro.inputmethod.input.mode.InputModeController;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputx.R;

import java.lang.ref.WeakReference;
import com.valsaro.inputmethod.input.ime.DialogHost;

public final class StrokeInstallController {
    public Context context;
    AssistClient assistant;
    public DialogHost inputWindow;
    InputModeController dataStore;
 /* package */ StrokeInstallHandler messageHandler;

    public StrokeInstallController(Context ctx, DialogHost dialog,
                                   AssistClient interactor,
                                   InputModeController control) {
        this.context = ctx;
        this.inputWindow = dialog;
        this.dataStore = control;
        this.assistant = interactor;
        // The handler binds to the constructing thread's looper, so DownloadWork's results are
        // handled on that thread even when run runs elsewhere.
        this.messageHandler = new StrokeInstallHandler(this);
    }

    static final class StrokeInstallHandler extends Handler {
        private WeakReference<StrokeInstallController> controllerRef;

        public StrokeInstallHandler(StrokeInstallController controller) {
            this.controllerRef = new WeakReference<StrokeInstallController>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            AlertDialog.Builder builder;
            Dialog dialog;
            final StrokeInstallController controller = controllerRef.get();
            if (controller == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    // arg1 carries the index given to DownloadWork. It is set as the mode code
                    // after the success toast is shown.
                    int code = msg.arg1;
                    controller.inputWindow.showToastTip(R.string.message_downlaod_stroke_complete);
                    controller.dataStore.setModeCode(code);
                    break;
                case 2:
                    // The error dialog uses the app name as its title and has only a confirm
                    // button.
                    builder = new AlertDialog.Builder(controller.context);
                    builder.setCancelable(true);
                    builder.setTitle(controller.context.getString(R.string.app_name));
                    builder.setNegativeButton(R.string.button_text_confirm, null);
                    builder.setMessage(controller.context.getString(R.string.message_downlaod_stroke_install_error));
                    dialog = builder.create();
                    controller.inputWindow.showDialog(dialog, false);
                    break;
                default:
                    break;
            }
        }
    }

    // 确认要下载
    public static final class ConfirmListener implements DialogInterface.OnClickListener {
        final StrokeInstallController controller;

        public ConfirmListener(StrokeInstallController controller) {
            this.controller = controller;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // A fresh downloader is created for each positive click.
                StrokeDownloader downloader = new StrokeDownloader(controller.context,
                        controller.inputWindow, controller.assistant);
                boolean ret = downloader.startDownload();
                if (!ret) {
                    StrokeDownloader.StrokeDownloadHandler handler = downloader.messageHandler;
                    // Message 3 runs startDownload again after 500 ms.
                    handler.sendEmptyMessageDelayed(3, 500L);
                }

            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                // The negative button closes the dialog here; the positive branch does not dismiss
                // it in this method.
                dialog.dismiss();
            }
        }
    }

    public static final class DownloadWork implements Runnable {
        final StrokeInstallController controller;
        final int index;

        public DownloadWork(StrokeInstallController controller, int index) {
            this.controller = controller;
            this.index = index;
        }

        /**
         * Does the file work and then only posts the outcome as a message, so the UI reaction
         * happens in StrokeInstallHandler.
         */
        @Override
        public void run() {
            // The index is sent as both arg1 and arg2; the handler reads arg1 as the mode code. The
            // message carries the controller, which the handler holds only weakly, until it is handled.
            boolean ret = StrokeMapManager.updateMapFile(
                    StrokeMapManager.getMapZipPath(), controller.context);
            // The path passed in equals the target zip path, so updateMapFile skips the copy and
            // goes straight to extraction.
            if (ret) {
                controller.messageHandler.sendMessage(controller.messageHandler.obtainMessage(1,
                        index, index, controller));
            } else {
                // On failure, message 2 carries no arguments and shows the error dialog.
                controller.messageHandler.sendMessage(controller.messageHandler.obtainMessage(2, controller));
            }
        }
    }
}
