/*
 * Runs the download screen for one app package. When the assist service connects, the activity
 * looks for an existing download task; if there is none, or the first task has failed, it posts a
 * JSON update request on a background thread. It then checks the reply and turns the single
 * download button into a retry, install or start action. Download status and progress come back
 * through the dispatcher, which sets the button's text, enabled state and click handler each time.
 * The field `downloadManager` exists only after `onConnected`, so `startDownload` depends on the
 * connection having arrived first.
 */
package com.valsaro.inputmethod.beidian;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;


import com.valsaro.android.update.model.UpdateRequest;
import com.valsaro.android.update.model.UpdateResponse;
import com.valsaro.android.update.util.DeviceConfig;
import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.common.util.config.GsonUtil;
import com.valsaro.common.util.file.FileUtil;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.analyse.device.AnalyseName;
import com.valsaro.inputmethod.input.ime.FileInstaller;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.serviceconn.ConnectionListener;
import com.valsaro.inputmethod.service.assist.download.DownloadMessages;
import com.valsaro.inputmethod.service.assist.download.DownloadTaskDispatcher;
import com.valsaro.inputmethod.service.assist.download.DownloadTaskInfo;
import com.valsaro.inputmethod.service.assist.download.interfaces.DownloadTaskService;
import com.valsaro.inputmethod.service.assist.download.TaskStatus;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.setting.base.DownloadProgressButton;
import com.valsaro.inputmethod.setting.view.base.BaseInputActivity;
import com.valsaro.inputx.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

@AnalyseName(description = "settings/beidiandownload")
@PageTag(value = "BeidianDownloadActivity", id = true)
public class BeidianDownloadActivity extends BaseInputActivity implements ConnectionListener {

    private static final String TAG = BeidianDownloadActivity.class.getSimpleName();

    /**
     * Key passed to both `acquireService` in `onCreate` and `releaseService` in `onDestroy`, so
     * the two calls refer to the same service.
     */
    private static final int SERVICE_ASSIST = 48;
    /**
     * Groups this screen's tasks in the download service. It is used in `getTasks`, `startTask`
     * and `addTask`, so a task added here is found again by `onConnected` on a later visit.
     */
    private static final int DOWNLOAD_BUSINESS_TYPE_BEIDIAN = 22;

    /**
     * Status codes compared with `task.status` in the dispatcher. Any other status leaves the
     * button unchanged.
     */
    private static final int STATUS_COMPLETED = 4;
    private static final int STATUS_ERROR = 6;
    private static final int STATUS_DOWNLOADED_NOT_INSTALL = 7;

    /**
     * The only control on the screen. Each state sets its own text, enabled flag and click
     * listener on it.
     */
    private DownloadProgressButton downloadButton;

    /**
     * Non-null only after `handleUpdateResult` reaches its start branch. `startDownload` fetches
     * again while it is null, and `onStop` uses its `source_path` to remove the task.
     */
    private UpdateResponse updateInfo;
    /**
     * First task returned by the service in `onConnected`. `handleUpdateResult` checks its file
     * against the expected package path.
     */
    private DownloadTaskInfo downloadTask;

    private AssistClient assistService;
    /**
     * Null until `onConnected`, which is why `onDestroy` and `onStop` check it before use.
     */
    private DownloadTaskService downloadManager;
    /**
     * Handed to `startTask` and later to `cancelTask`. Inside it, `this::` refers to the anonymous
     * dispatcher, so its click helpers are declared here.
     */
    private DownloadTaskDispatcher downloadListener = new DownloadTaskDispatcher() {
        @Override
        public final void onStatusChanged(DownloadTaskInfo task) {
            DebugLog.debug(TAG, "onStatusChanged: " + task.status);

            if (task.status == STATUS_ERROR) {
                downloadButton.setCurrentText("下载失败");
                downloadButton.setEnabled(true);
                downloadButton.setOnClickListener(this::retryDownload);
            } else if (task.status == STATUS_COMPLETED) {
                downloadButton.setCurrentText("下载完成，点击安装");
                downloadButton.setEnabled(true);
                downloadButton.setOnClickListener(view -> installCompletedTask(task, view));
            } else if (task.status  == STATUS_DOWNLOADED_NOT_INSTALL) {
                // In this status the installer is launched at once. The button is still left as an
                // install action so the user can launch it again.
                installApk(task.filePath);
                downloadButton.setCurrentText("下载完成，点击安装");
                downloadButton.setEnabled(true);
                downloadButton.setOnClickListener(view -> installFromTask(task, view));
            }
        }

        private void installFromTask(DownloadTaskInfo task, View view) {
            installApk(task.filePath);
        }

        // A retry goes back through the permission check, and from there into `startDownload` with
        // the stored update info.
        private void retryDownload(View v) {
            checkPermissionAndDownload();
        }

        private void installCompletedTask(DownloadTaskInfo task, View view) {
            installApk(task.filePath);
        }

        // Handled as a progress update: it shows the percentage and replaces the click action with
        // a toast, so the button cannot start a second download while this state holds.
        @Override
        public final void onFinished(DownloadTaskInfo task) {
            DebugLog.debug(
                    TAG,
                    "onProgress: " + task.downloadedBytes + " percent: " + task.getProgress());

            downloadButton.setProgressText("下载中", task.getProgress());
            // `postInvalidate` schedules a redraw from any thread, so the new progress is drawn
            // even if this callback does not run on the main thread.
            downloadButton.postInvalidate();
            downloadButton.setEnabled(true);
            downloadButton.setOnClickListener(this::showDownloadingToast);
        }

        private void showDownloadingToast(View v) {
            showToast("下载中...");
        }
    };

    /**
     * There are three outcomes. A fail status or null info gives a retry action; for example,
     * `onPostExecute` passes (3, null) or (-1, null), and both land here because the info is null.
     * A matching file already on disk gives an install action. Anything else stores the info and
     * offers a download.
     */
    private void handleUpdateResult(int updateStatus, UpdateResponse updateInfo) {
        if (updateStatus == UPDATE_GET_INFO_FAIL || updateInfo == null) {
            downloadButton.setCurrentText("获取数据失败, 重新获取");
            downloadButton.setEnabled(true);
            downloadButton.setOnClickListener(this::onRetryClick);
            return;
        }
        // The expected file name is built from the md5; for example, an md5 of "abc" gives the
        // download directory plus "abc.apk". A file for a different md5 therefore never counts as
        // downloaded.
        String apkPath = DownloadMessages.getDownloadDirectory() + updateInfo.md5 + ".apk";
        boolean hasDownloadFile = false;
        if (downloadTask != null) {
            String filePath = downloadTask.filePath;
            // `isEmpty` covers both null and "", so the file checks only run on a real path. The
            // file must also be non-empty and sit exactly at the expected path.
            hasDownloadFile = !TextUtils.isEmpty(filePath)
                    && FileUtil.exists(filePath)
                    && FileUtil.getSize(new File(filePath)) > 0
                    && filePath.equals(apkPath);
        }
        // This branch returns without storing `updateInfo`, so the button can only install;
        // `startDownload` is not reachable from here.
        if (hasDownloadFile) {
            downloadButton.setCurrentText("下载完成，点击安装");
            downloadButton.setEnabled(true);
            downloadButton.setOnClickListener(view -> onInstallClick(apkPath, view));
            return;
        }

        // This is the only assignment of the field. Later clicks that reach `startDownload` rely
        // on it.
        this.updateInfo = updateInfo;
        downloadButton.setEnabled(true);
        downloadButton.setOnClickListener(this::onStartClick);
        downloadButton.setCurrentText("下载贝店安卓版");
    }

    private void onStartClick(View v) {
        checkPermissionAndDownload();
    }

    private void installApk(String apkPath) {
        FileInstaller.installApk(mContext, apkPath);
    }

    private void onInstallClick(String apkPath, View view) {
        installApk(apkPath);
    }

    private static final int UPDATE_NEW_VERSION_AVAILABLE = 0;
    private static final int UPDATE_GET_INFO_FAIL = 1;

    private void fetchUpdateInfo() {
        // The button is disabled while the request runs, so it cannot start a second fetch. The
        // result comes back in `onPostExecute`.
        downloadButton.setCurrentText("正在获取数据...");
        downloadButton.setEnabled(false);
        AsyncTask<Void, Void, UpdateResponse>
                task =
                new AsyncTask<Void, Void, UpdateResponse>() {
                    @Override
                    protected final UpdateResponse doInBackground(Void... params) {
                        UpdateRequest request = new UpdateRequest();
                        // Every request uses the fixed values version code 0 and delta false; only
                        // the device fields vary between calls.
                        request.version_code = 0;
                        request.package_name = "com.valsaro.beidian";
                        request.channel = "bdinput";
                        request.udid = DeviceConfig.getUdid();
                        request.model = android.os.Build.MODEL;
                        request.model_version = android.os.Build.VERSION.RELEASE;
                        request.network = DeviceConfig.getNetType(mContext);
                        request.delta = false;

                        if (DeviceConfig.isDebug()) {
                            Log.d(TAG, "request: " + request.toString());
                        }
                        InputStream in = null;
                        BufferedReader reader = null;
                        HttpURLConnection conn = null;
                        DataOutputStream out = null;
                        String response = null;
                        // Any exception is caught and logged, and `response` stays null; it then
                        // parses to null and leads to the retry state. This includes connect,
                        // write and read failures, as well as the `IOException` that
                        // `getInputStream` throws for HTTP error codes.
                        try {
                            String updateUrl = "https://update.example/api/check_app_update";
                            URL url = new URL(updateUrl);
                            conn = (HttpURLConnection) url.openConnection();
                            conn.setRequestMethod("POST");
                            conn.setUseCaches(false);
                            conn.setDoOutput(true);
                            conn.setDoInput(true);
                            conn.setRequestProperty("Content-Type", "application/json");
                            conn.setRequestProperty("Charset", "UTF-8");
                            conn.connect();
                            out = new DataOutputStream(conn.getOutputStream());
                            out.writeBytes(request.toJsonString());
                            out.flush();
                            out.close();
                            in = conn.getInputStream();
                            reader = new BufferedReader(new InputStreamReader(in));
                            StringBuffer buffer = new StringBuffer("");
                            String str = "";
                            // Lines are joined without separators. This does not change the parsed
                            // JSON, because line breaks between JSON tokens are only whitespace.
                            while ((str = reader.readLine()) != null) {
                                buffer.append(str);
                            }
                            response = buffer.toString();
                            conn.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (reader != null) {
                                    reader.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                if (in != null) {
                                    in.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                if (out != null) {
                                    out.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (conn != null) {
                                conn.disconnect();
                            }
                        }

                        // If parsing throws, the exception is caught and the method returns null,
                        // the same as a failed request.
                        UpdateResponse updateInfo = null;
                        try {
                            updateInfo = GsonUtil.fromJson(response, UpdateResponse.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return updateInfo;
                    }

                    @Override
                    protected final void onPostExecute(UpdateResponse updateInfo) {
                        super.onPostExecute(updateInfo);
                        if (updateInfo == null) {
                            handleUpdateResult(3, null);
                            return;
                        }

                        // An `update` value of -1 is also sent to the retry state.
                        if (updateInfo.update == -1) {
                            handleUpdateResult(-1, null);
                            return;
                        }

                        // The info counts as usable only if `md5`, `md5_4k` and `path` are all
                        // set, plus the three patch fields when `delta` is true. For example,
                        // delta true with an empty `patch_path` is unusable. It then goes through
                        // `UPDATE_GET_INFO_FAIL` with the non-null info and still lands on retry,
                        // as does usable info with `update` 0.
                        boolean available = false;
                        if (updateInfo != null) {
                            if (TextUtils.isEmpty(updateInfo.md5)
                                    || TextUtils.isEmpty(updateInfo.md5_4k)
                                    || TextUtils.isEmpty(updateInfo.path)) {
                                available = false;
                            } else {
                                if (updateInfo.delta) { // 开启 delta update 时，需要检测补丁文件
                                    available = !TextUtils.isEmpty(updateInfo.patch_md5)
                                            && !TextUtils.isEmpty(updateInfo.patch_md5_4k)
                                            && !TextUtils.isEmpty(updateInfo.patch_path);
                                } else {
                                    available = true;
                                }
                            }
                        }

                        // 新版本信息可用且需要升级
                        handleUpdateResult(
                                available && updateInfo.update == 1
                                        ? UPDATE_NEW_VERSION_AVAILABLE
                                        : UPDATE_GET_INFO_FAIL,
                                updateInfo);
                    }
                };
        // The thread-pool executor runs this task alongside other AsyncTasks instead of queueing
        // it behind them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Lets `onRequestPermissionsResult` tell this request apart from any other permission result.
     */
    private static final int REQUEST_CODE_FOR_DOWNLOAD_PERMISSION = 110;

    private void onRetryClick(View v) {
        fetchUpdateInfo();
    }

    /**
     * Without the permission, the flow continues in `onRequestPermissionsResult` after the user
     * answers; with it, the download starts directly.
     */
    private void checkPermissionAndDownload() {
        boolean hasPermission =
                ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED;
        if (!hasPermission) {
            ActivityCompat.requestPermissions(
                    mContext,
                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_FOR_DOWNLOAD_PERMISSION);
        } else {
            startDownload();
        }
    }

    /**
     * When no update info has been stored yet, this fetches it instead, and the user has to click
     * again after the button becomes a start action.
     */
    private void startDownload() {
        if (updateInfo == null) {
            fetchUpdateInfo();
            return;
        }
        // The dispatcher is handed to `startTask` before `addTask` queues the package. The
        // destination matches the path `handleUpdateResult` checks, so a later visit can recognise
        // the file.
        downloadManager.startTask(DOWNLOAD_BUSINESS_TYPE_BEIDIAN, downloadListener);
        downloadManager.addTask(
                DOWNLOAD_BUSINESS_TYPE_BEIDIAN,
                "贝店",
                "贝店下载",
                updateInfo.source_path,
                DownloadMessages.getDownloadDirectory() + updateInfo.md5 + ".apk");
    }

    @Override
    public int getLayoutXml() {
        return R.layout.activity_beidian_download;
    }

    @Override
    public boolean useToolBarHelper() {
        return false;
    }

    /**
     * Only the first task for this business type is looked at. An error status, status 5 or
     * `STATUS_ERROR` leads to a new fetch, with `downloadTask` already set. For example, a failed
     * task whose file exists at the expected path then makes `handleUpdateResult` offer
     * installation. Any other status reattaches the dispatcher.
     */
    @Override
    public void onConnected() {
        this.downloadManager = assistService.getDownloadApi();
        List<DownloadTaskInfo> tasks =
                downloadManager.getTasks(DOWNLOAD_BUSINESS_TYPE_BEIDIAN);
        if (tasks == null || tasks.isEmpty()) {
            // no pending task.
            fetchUpdateInfo(); // check update.
        } else {
            downloadTask = tasks.get(0);
            if (downloadTask == null) {
                fetchUpdateInfo();
            } else if (TaskStatus.isErrorStatus(downloadTask.status)
                    || downloadTask.status == 5
                    || downloadTask.status == STATUS_ERROR) {
                fetchUpdateInfo();
            } else {
                // Task still running: keep listening to it.
                downloadManager.startTask(DOWNLOAD_BUSINESS_TYPE_BEIDIAN, downloadListener);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        assistService =
                (AssistClient)
                        AppServiceRegistry.acquireService(this, SERVICE_ASSIST);
        assistService.addListener(this);
        downloadButton = (DownloadProgressButton) findViewById(R.id.btn_download);
    }

    @Override
    public void onDestroy() {
        // The dispatcher is cancelled only when a connection was made. The listener removal and
        // service release mirror the add and acquire in `onCreate`.
        super.onDestroy();
        if (downloadManager != null) {
            downloadManager.cancelTask(downloadListener);
        }
        assistService.removeListener(this);
        AppServiceRegistry.releaseService(this, SERVICE_ASSIST);
    }

    @Override
    public void onDisconnected() {}

    /**
     * Every path other than a granted `WRITE_EXTERNAL_STORAGE` result with this request code shows
     * the same denial toast. That includes empty results and other request codes.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_FOR_DOWNLOAD_PERMISSION
                && permissions != null
                && permissions.length > 0
                && grantResults != null
                && grantResults.length > 0) {
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDownload();
                } else {
                    showToast("权限禁止，无法下载贝店应用");
                }
            } else {
                showToast("权限禁止，无法下载贝店应用");
            }
        } else {
            showToast("权限禁止，无法下载贝店应用");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (downloadManager != null && updateInfo != null) {
            downloadManager.removeTask(updateInfo.source_path);
        }
    }

    @Override
    public void onTimeout() {}
}
