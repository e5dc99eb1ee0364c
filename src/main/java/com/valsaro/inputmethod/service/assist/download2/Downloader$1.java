package com.valsaro.inputmethod.service.assist.download2;

import java.io.IOException;

import okhttp3.aa;
import okhttp3.ab;

final class Downloader$1 implements okhttp3.f {

    final Downloader downloader;
    final int downloadId;
    final String path;

    Downloader$1(Downloader downloader, int downloadId, String path) {
        this.downloader = downloader;
        this.downloadId = downloadId;
        this.path = path;
    }

    @Override
    public final void a(IOException exception) {
        exception.printStackTrace();
        downloader.listener.onError(downloadId, 0, exception.getLocalizedMessage(), downloader.taskId);
    }

    @Override
    public final void a(aa response) {
        if (response == null || response.g == null || !response.a()) {
            downloader.listener.onError(downloadId, response.c, response.d_3, downloader.taskId);
        } else {
            ab body = response.g;
            Downloader target = downloader;
            long contentLength = body.b();
            String savePath = path;
            String mimeType = body.a().a;
            // onComplete fires before the body is written, so it carries the expected length and
            // MIME type, not a finished file. onFileSaved follows only if saving succeeds.
            target.listener.onComplete(contentLength, savePath, mimeType, target.taskId);
            if (downloader.saveResponse(downloadId, response.g, path)) {
                Downloader target2 = downloader;
                String savedPath = path;
                target2.listener.onFileSaved(savedPath, target2.taskId);
            } else {
                downloader.listener.onError(downloadId, response.c, response.d_3, downloader.taskId);
            }
        }
        // The body is closed after both the success and failure branches.
        if (response != null && response.g != null) {
            response.g.close();
        }
    }
}
