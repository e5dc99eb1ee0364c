/*
 * Starts a stroke data download and reports problems in dialogs. startDownload checks the network,
 * then external storage, and shows a message dialog for either failure. Otherwise it registers
 * this object as a ResultListener with the assist API. UI work goes through StrokeDownloadHandler,
 * which holds the downloader weakly. Message 1 queues a download task for the URL in msg.obj, with
 * a dialog controller attached. Message 2 shows the request-failed dialog, and message 3 reruns
 * startDownload. onResult posts message 2.
 */
package com.valsaro.inputmethod.input.emoticon.download;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.valsaro.common.util.device.NetworkUtil;
import com.valsaro.common.util.device.StorageUtils;
import com.valsaro.inputmethod.service.assist.callback.DownloadService;
import com.valsaro.inputmethod.service.assist.callback.ResultListener;
import com.valsaro.inputmethod.service.assist.download.DownloadDialogController;
import com.valsaro.inputmethod.service.assist.download.DownloadMessages;
import com.valsaro.inputmethod.service.assist.download.interfaces.DialogCallback;
import com.valsaro.inputmethod.service.assist.download.interfaces.DownloadTaskService;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.assist.http.ApiResponse;
import com.valsaro.inputx.R;

import java.lang.ref.WeakReference;
import com.valsaro.inputmethod.input.ime.DialogHost;

public final class StrokeDownloader implements ResultListener {
    private Context context;
    private AssistClient assistant;
    DialogHost inputWindow;
    StrokeDownloadHandler messageHandler;
    private ProgressDialog progressDialog;

    public StrokeDownloader(Context ctx, DialogHost dialog, AssistClient interactor) {
        this.inputWindow = dialog;
        this.context = ctx;
        messageHandler = new StrokeDownloadHandler(this);
        assistant = interactor;
    }

    /**
     * Builds a cancelable dialog whose only button is a confirm button that closes it, and hands
     * it to the host window.
     */
    private void showMessageDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setNegativeButton(R.string.button_text_confirm, null);
        builder.setMessage(message);
        inputWindow.showDialog(builder.create());
    }

    /**
     * Returns false only when the assist API is not available, which makes ConfirmListener
     * schedule a retry. Both error paths return true after showing their dialog, so no retry is
     * scheduled for them.
     */
    final boolean startDownload() {
        String title;
        String message;
        // The network is checked before storage, so with neither available only the network
        // message appears.
        if (!NetworkUtil.isNetworkConnected(context)) {
            title = context.getString(R.string.message_downlaod_stroke_title);
            message = context.getString(R.string.tip_connection_network_fail_dialog);
            showMessageDialog(title, message);
        } else if (StorageUtils.isExternalStorageMounted()) {
            DownloadService service = assistant.getAssistApi();
            if (service == null) {
                return false;
            }
            // Registering ends this step; the reply arrives later through onResult.
            service.registerListener(this);
            return true;
        } else {
            title = context.getString(R.string.message_downlaod_stroke_title);
            message = context.getString(R.string.error_sdcard_invalid);
            showMessageDialog(title, message);
        }
        return true;

    }

    @Override
    public void onResult(int type, ApiResponse response, int taskType, long userdata) {
        // Each result, whatever its arguments, becomes message 2 and is shown on the handler's
        // thread.
        messageHandler.sendEmptyMessage(2);
    }


    /**
     * Holds the downloader weakly and returns early once it has been collected, so queued messages
     * cannot keep it alive.
     */
    static final class StrokeDownloadHandler extends Handler {
        private WeakReference<StrokeDownloader> downloaderRef;

        public StrokeDownloadHandler(StrokeDownloader downloader) {
            this.downloaderRef = new WeakReference<StrokeDownloader>(downloader);
        }

        @Override
        public void handleMessage(Message msg) {
            final StrokeDownloader downloader = downloaderRef.get();
            if (downloader == null) {
                return;
            }
            switch (msg.what) {
                case 1: {
                    // msg.obj must hold the download URL as a String.
                    String url = (String) msg.obj;
                    final DownloadTaskService downloadService = downloader.assistant.getDownloadApi();
                    // Any progress dialog still open is dismissed before the download dialogs
                    // appear.
                    if (downloader.progressDialog != null) {
                        downloader.progressDialog.dismiss();
                    }
                    // The dialog controller shows its dialogs through the host window by way of
                    // the callback. It is added as a listener before the task is queued.
                    DownloadDialogController downloadDialogController = new DownloadDialogController(
                            downloader.context, new DialogCallback() {
                        @Override
                        public void onDialog(Dialog dialog) {
                            downloader.inputWindow.showDialog(dialog);
                        }
                    }, downloadService);
                    downloadService.addListener(downloadDialogController);
                    // Queues task type 5 with the stroke title, null for the third argument, the
                    // URL and the shared download directory.
                    downloadService.addTask(5,
                            downloader.context.getString(R.string.message_downlaod_stroke_title),
                            null, url, DownloadMessages.getDownloadDirectory());
                }
                break;
                case 2:
                    downloader.showMessageDialog(
                            downloader.context.getString(R.string.message_downlaod_stroke_title),
                            downloader.context.getString(R.string.message_downlaod_stroke_require_failed));
                    break;
                case 3:
                    // Message 3 is the delayed retry posted by ConfirmListener. The return value
                    // is ignored here, so a second false result is not retried.
                    downloader.startDownload();
                    break;
            }
        }
    }
}
