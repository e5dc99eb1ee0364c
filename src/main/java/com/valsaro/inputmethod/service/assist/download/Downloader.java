/*
 * Runs the HTTP transfer for one task and writes the response body to a file. The constructor
 * builds an OkHttpClient with a 30 second connect timeout and a 60 second read timeout, and
 * records the task id that every callback carries. It leaves call and listener null. cancel acts
 * only once call is set, and saveResponse needs listener to be set. DownloaderCallback receives
 * the OkHttp response and calls saveResponse, which streams the body to disk and reports progress.
 */
package com.valsaro.inputmethod.service.assist.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import com.valsaro.common.util.file.FileUtil;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

/**
 * 负责实际的下载请求以及下载到文件中
 */
public final class Downloader {

    long taskId;
    final OkHttpClient client;
    Callback listener;
    Call call;

    /**
     * 构造函数
     *
     * @param taskId 正在downloader的Task id
     */
    public Downloader(long taskId) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30L, TimeUnit.SECONDS);
        builder.readTimeout(60L, TimeUnit.SECONDS);
        client = builder.build();
        this.taskId = taskId;
    }

    /**
     * 下载过程回调
     */
    public interface Callback {

        void onProgress(int downloadId, long savedLength, float progress, long taskId);

        void onComplete(long totalLength, String path, String mimeType, long taskId);

        void onError(int downloadId, int code, String msg, long taskId);

        void onFileSaved(String path, long taskId);
    }

    /**
     * Stops current downloading task.
     */
    public final void cancel() {
        // Without a call there is nothing to cancel, so the method does nothing.
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * 保存服务器返回的response为本地文件
     */
    final boolean saveResponse(int downloadId, ResponseBody body, String path) {
        File file = new File(path);
        try {
            // An existing file is deleted first; otherwise its parent folders are made and the
            // file is created. Either way, the FileOutputStream below starts a fresh file.
            if (file.exists()) {
                file.delete();
            } else {
                File parentFile = file.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                FileUtil.FileOps.createFile(path);
            }

            long savedLength = 0;
            byte[] data = new byte[4096];
            // contentLength is -1 when the server sends no length, which makes every progress
            // report 0.
            long totalLength = body.contentLength();

            InputStream is = null;
            FileOutputStream outputStream = null;
            try {
                is = body.byteStream();
                outputStream = new FileOutputStream(file);
                int idx;
                while ((idx = is.read(data)) != -1) {
                    outputStream.write(data, 0, idx);
                    savedLength += idx;
                    // Progress is a whole percent from integer division before widening to float:
                    // 4096 of 10000 bytes gives 409600 / 10000 = 40.
                    listener.onProgress(downloadId, savedLength,
                            totalLength > 0 ? 100L * savedLength / totalLength : 0, taskId);
                }
                outputStream.flush();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                // A read or write failure ends the copy and returns false, and the file keeps
                // whatever was written so far.
                return false;
            } finally {
                if (is != null) {
                    is.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            // Also reached when closing a stream throws in the inner finally; that exception
            // replaces even a pending true, so the result is false.
            return false;
        }
    }
}
