/*
 * Receives OkHttp's result for one request and reports it to the owning Downloader's listener,
 * tagged with that downloader's task id. A successful response reports onComplete, then saves the
 * body, then reports onFileSaved or onError. The body is closed at the end.
 */
package com.valsaro.inputmethod.service.assist.download;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

final class DownloaderCallback implements okhttp3.Callback {

    final Downloader downloader;
    final int downloadId;
    final String path;

    DownloaderCallback(Downloader downloader, int downloadId, String path) {
        this.downloader = downloader;
        this.downloadId = downloadId;
        this.path = path;
    }

    @Override
    public final void onFailure(Call call, IOException exception) {
        exception.printStackTrace();
        // Transport failures carry code 0, since there is no HTTP status.
        downloader.listener.onError(downloadId, 0, exception.getLocalizedMessage(), downloader.taskId);
    }

    @Override
    public final void onResponse(Call call, Response response) {
        if (response == null || response.body() == null || !response.isSuccessful()) {
            downloader.listener.onError(downloadId, response.code(), response.message(), downloader.taskId);
        } else {
            ResponseBody body = response.body();
            long contentLength = body.contentLength();
            String mimeType = body.contentType() != null ? body.contentType().toString() : null;
            // onComplete fires before any byte is written, giving the length and MIME type up
            // front; the file is complete only once onFileSaved follows.
            downloader.listener.onComplete(contentLength, path, mimeType, downloader.taskId);
            if (downloader.saveResponse(downloadId, response.body(), path)) {
                downloader.listener.onFileSaved(path, downloader.taskId);
            } else {
                // A save failure is reported with the response's status code, for example 200.
                downloader.listener.onError(downloadId, response.code(), response.message(), downloader.taskId);
            }
        }
        if (response != null && response.body() != null) {
            // The body is closed here after either branch.
            response.body().close();
        }
    }
}
