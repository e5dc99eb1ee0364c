package com.valsaro.android.update;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.valsaro.android.update.model.UpdateResponse;
import com.valsaro.android.update.util.UpdateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载安装包的服务。客户端发来 4（下载任务，replyTo 为客户端），服务回复：
 * 1 开始下载，4 进度（arg1 百分比），2 状态（arg1 2、arg2 0 表示已在下载），3 结束（arg1 1 成功，0 失败）。
 * 下载完成且校验 md5 通过后，非静默下载直接安装。
 */
public class HBDownloadingService extends Service {

    private static final String TAG = "HBDownloadingService";

    private boolean downloading = false;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 4) {
                super.handleMessage(msg);
                return;
            }
            if (downloading) {
                reply(msg.replyTo, 2, 2, 0);
                return;
            }
            downloading = true;
            HBDownloadAgent.DownloadItem item = HBDownloadAgent.DownloadItem.fromBundle(msg.getData());
            reply(msg.replyTo, 1, 0, 0);
            download(item, msg.replyTo);
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    private void reply(Messenger client, int what, int arg1, int arg2) {
        if (client == null) {
            return;
        }
        try {
            client.send(Message.obtain(null, what, arg1, arg2));
        } catch (RemoteException e) {
            Log.d(TAG, "client gone: " + e.getMessage());
        }
    }

    private void download(final HBDownloadAgent.DownloadItem item, final Messenger client) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean[] isPrivatePath = new boolean[1];
                final File apk = new File(UpdateUtils.getDownloadDir(HBDownloadingService.this, isPrivatePath),
                        item.sign + ".apk");
                boolean ok = fetch(item, apk, client) && item.sign.equalsIgnoreCase(UpdateUtils.getFileMD5(apk));
                if (!ok) {
                    apk.delete();
                }
                final boolean success = ok;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        downloading = false;
                        reply(client, 3, success ? 1 : 0, 0);
                        if (success && !item.isSilent && HBUpdateAgent.getInstance() != null) {
                            UpdateResponse response = new UpdateResponse();
                            response.md5 = item.sign;
                            HBUpdateAgent.getInstance().startInstall(response);
                        }
                    }
                });
            }
        }).start();
    }

    private boolean fetch(HBDownloadAgent.DownloadItem item, File apk, Messenger client) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(item.path).openConnection();
            int total = connection.getContentLength() > 0 ? connection.getContentLength() : item.size;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                    done += len;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        reply(client, 4, percent, 0);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            Log.d(TAG, "download failed: " + e.getMessage());
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
