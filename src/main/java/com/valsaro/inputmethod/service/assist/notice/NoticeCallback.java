package com.valsaro.inputmethod.service.assist.notice;

import com.valsaro.inputmethod.service.assist.task.model.DownloadTask;

/** Told of a notice task to show (null when none matched). */
public interface NoticeCallback {
    void onNotice(DownloadTask task, boolean inStartInput);
}
