package com.valsaro.inputmethod.input.emoticon.download;

import android.content.DialogInterface;

// 确认要下载
public final class StrokeInstallController$1 implements DialogInterface.OnClickListener {
    final StrokeInstallController controller;

    public StrokeInstallController$1(StrokeInstallController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            StrokeDownloader downloader = new StrokeDownloader(controller.context,
                    controller.inputWindow, controller.assistant);
            // False means the assist service was not ready. This schedules one retry after 500 ms,
            // which calls startDownload again.
            boolean ret = downloader.startDownload();
            if (!ret) {
                StrokeDownloader.StrokeDownloadHandler handler = downloader.messageHandler;
                handler.sendEmptyMessageDelayed(3, 500L);
            }

        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            dialog.dismiss();
        }
    }
}
